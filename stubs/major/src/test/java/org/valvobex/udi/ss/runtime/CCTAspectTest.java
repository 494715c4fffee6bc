package org.valvobex.udi.ss.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;

import ch.cydarel.scg.major.sample.Shop;

public class CCTAspectTest {

	@Test
	public void treeOfAKnownCallSequence() {
		Shop.run();
		CCTNode root = CCTAspect.integrate();
		CCTNode run = callee(root, "run");
		assertEquals(1, run.getCalls());
		assertNull(run.getReceivers()); // static
		assertEquals("[class java.lang.Integer]", types(run.getRetVals()));
		assertEquals(1, run.getObjCounter()); // the shop
		assertEquals(1, callee(run, "<init>").getObjCounter()); // its list
		CCTNode add = callee(run, "add");
		assertEquals(2, add.getCalls());
		assertEquals("[class ch.cydarel.scg.major.sample.Shop]", types(add.getReceivers()));
		assertEquals("[class java.lang.Integer, class java.lang.String]", types(add.getArgs()));
		assertEquals(2, add.getObjCounter()); // the items
		assertEquals(2, callee(add, "<init>").getCalls());
		assertEquals(2, callee(callee(run, "total"), "price").getCalls());

		// a second integration adds only what was recorded since the first
		Shop.run();
		assertEquals(2, callee(CCTAspect.integrate(), "run").getCalls());
		assertEquals(4, add.getCalls());
	}

	@Test
	public void argumentTypeAfterACallWithoutOne() {
		Factory factory = new Factory("Shop.java", Shop.class);
		JoinPoint.StaticPart add = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
				factory.makeMethodSig("1", "add", "ch.cydarel.scg.major.sample.Shop", "java.lang.Object", "item", "", "void"), 1);
		CCTNodeTL thread = CCTNodeTL.createRoot();
		CCTNode shared = CCTNode.createRoot();
		thread.getOrCreateCallee(add, null, null, 1);
		shared.integrateCCT(thread);
		thread.getOrCreateCallee(add, null, String.class, 1);
		shared.integrateCCT(thread);
		assertEquals("[class java.lang.String]", types(thread.callees.args));
		assertEquals("[class java.lang.String]", types(shared.getCallees().getArgs()));
	}

	private static CCTNode callee(CCTNode caller, String name) {
		return find(caller.getCallees(), name);
	}

	/** the node of that name among n and its siblings */
	private static CCTNode find(CCTNode n, String name) {
		if (n == null || n.getJPSP().getSignature().getName().equals(name)) {
			return n;
		}
		CCTNode left = find(n.getLeft(), name);
		return left != null ? left : find(n.getRight(), name);
	}

	private static String types(java.util.Set<Class<?>> set) {
		String[] names = Arrays.stream(set.toArray()).filter(t -> t != null).map(String::valueOf).sorted().toArray(String[]::new);
		assertTrue(names.length > 0);
		return Arrays.toString(names);
	}
}
