// Stand-in for the measuring tool's aspect set "cct+_slow" (stubs/major; no registry serves the tool): see the class comment.
package org.valvobex.udi.ss.runtime;

import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Stand-in for the measuring tool's aspect set "cct+_slow" (stubs/major; declared in
 * major/lib/aspects/cct+_slow.xml, woven at load time by AspectJ). Each thread records the method and
 * constructor executions of the woven program into its own calling context tree (CCTNodeTL): calls,
 * receiver and argument types, the types of the returned values, and the objects each calling context
 * allocates. integrate() adds what the threads recorded since its last call to the shared CCTNode tree.
 * Every join point takes the lock of its thread's tree, so that integrate() reads whole nodes.
 */
@Aspect
public class CCTAspect {

	/** Set by the sender's agent (ferrari.jar): the sizes of the allocated objects; null leaves them 0 */
	public static volatile Instrumentation instrumentation;

	private static final CCTNode root = CCTNode.createRoot();

	private static final List<ThreadCCT> threads = new ArrayList<ThreadCCT>();

	private static final ThreadLocal<ThreadCCT> current = new ThreadLocal<ThreadCCT>() {
		protected ThreadCCT initialValue() {
			ThreadCCT tree = new ThreadCCT();
			synchronized (threads) {
				threads.add(tree);
			}
			return tree;
		}
	};

	/** One thread's tree and the node of the execution it is in */
	private static final class ThreadCCT {
		final Thread thread = Thread.currentThread();
		final CCTNodeTL root = CCTNodeTL.createRoot();
		CCTNodeTL node = root;
	}

	@Pointcut("(execution(* *(..)) || execution(new(..))) && !within(org.valvobex.udi.ss.runtime.CCTAspect)")
	void executions() {
	}

	@Before("executions()")
	public void enter(JoinPoint jp) {
		ThreadCCT tree = current.get();
		synchronized (tree) {
			tree.node = tree.node.getOrCreateCallee(jp, 1);
		}
	}

	@AfterReturning(pointcut = "executions() && execution(!void *(..))", returning = "value")
	public void leave(Object value) {
		ThreadCCT tree = current.get();
		synchronized (tree) {
			if (value != null) {
				if (tree.node.retVals == null) {
					tree.node.retVals = new OptHashSet<Class<?>>();
				}
				tree.node.retVals.add(value.getClass());
			}
			tree.node = tree.node.parent;
		}
	}

	/** A returning binding does not match void methods and constructors: they return here */
	@AfterReturning("executions() && (execution(void *(..)) || execution(new(..)))")
	public void leaveVoid() {
		leaveThrowing();
	}

	@AfterThrowing("executions()")
	public void leaveThrowing() {
		ThreadCCT tree = current.get();
		synchronized (tree) {
			tree.node = tree.node.parent;
		}
	}

	@AfterReturning(pointcut = "call(*.new(..)) && !within(org.valvobex.udi.ss.runtime.CCTAspect)", returning = "object")
	public void allocated(Object object) {
		ThreadCCT tree = current.get();
		Instrumentation sizes = instrumentation;
		synchronized (tree) {
			tree.node.objCounter++;
			if (sizes != null) {
				tree.node.objSize += sizes.getObjectSize(object);
			}
		}
	}

	/**
	 * Adds the counts and types that the threads recorded since the last call to the shared tree, and
	 * forgets the threads that have ended.
	 * 
	 * @return the shared tree
	 */
	public static CCTNode integrate() {
		synchronized (threads) {
			for (Iterator<ThreadCCT> i = threads.iterator(); i.hasNext();) {
				ThreadCCT tree = i.next();
				synchronized (tree) {
					root.integrateCCT(tree.root);
					clearCounts(tree.root.callees);
				}
				if (!tree.thread.isAlive()) {
					i.remove();
				}
			}
			return root;
		}
	}

	/** The counts of the siblings from n on and of their callees start again at 0; the types stay */
	private static void clearCounts(CCTNodeTL n) {
		for (; n != null; n = n.left) {
			n.calls = 0;
			n.objCounter = 0;
			n.objSize = 0;
			clearCounts(n.callees);
			clearCounts(n.right);
		}
	}
}
