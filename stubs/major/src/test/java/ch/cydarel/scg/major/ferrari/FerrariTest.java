package ch.cydarel.scg.major.ferrari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.ServerSocket;

import org.belviza.cct.CCT;
import org.belviza.cct.Node;
import org.junit.Test;

import ch.cydarel.scg.major.sample.Shop;
import ch.cydarel.scg.senseo.launcher.runners.IHasReturnValue;
import ch.cydarel.scg.senseo.launcher.runners.SocketReader;
import ch.cydarel.scg.senseo.storage.SenseoStorage;

public class FerrariTest {

	private int retVal;

	@Test
	public void streamReadBackBySocketReader() throws Exception {
		ServerSocket server = new ServerSocket(0);
		Ferrari ferrari = new Ferrari(server.getLocalPort(), 5000);
		Shop.run();
		ferrari.send();
		// the second message brings a new method: its signature comes with that message only
		Shop.run();
		Shop.empty();
		ferrari.close();
		new SocketReader(server.accept(), 1, new ThreadGroup("readers"), "ferrariTest", false, true, new IHasReturnValue() {
			public void setRetVal(int i) {
				retVal = i;
			}
		}).run();
		server.close();

		assertEquals(-1, retVal);
		CCT cct = SenseoStorage.getInstance("ferrariTest").getLatestCCT();
		Node run = child(cct.getRoot(), "int ch.cydarel.scg.major.sample.Shop.run()");
		assertEquals(2, cct.getInvocations(run));
		assertEquals(2, cct.getAllocatedObjs(run));
		assertEquals("<static>", cct.getReceivers(run)[0]);
		assertEquals("java.lang.Integer", cct.getReturnTypes(run)[0]);
		Node add = child(run, "void ch.cydarel.scg.major.sample.Shop.add(java.lang.String,int)");
		assertEquals(4, cct.getInvocations(add));
		assertEquals("ch.cydarel.scg.major.sample.Shop", cct.getReceivers(add)[0]);
		assertEquals(4, cct.getInvocations(child(add, "void ch.cydarel.scg.major.sample.Shop$Item.<init>(java.lang.String,int)")));
		Node empty = child(cct.getRoot(), "boolean ch.cydarel.scg.major.sample.Shop.empty()");
		assertEquals(1, cct.getInvocations(empty));
		assertEquals("java.lang.Boolean", cct.getReturnTypes(empty)[0]);
	}

	private static Node child(Node parent, String fullSignature) {
		for (Node n : parent.getChildren()) {
			if (n.getFullSignature().equals(fullSignature)) {
				return n;
			}
		}
		assertNotNull(fullSignature + " under " + parent.getFullSignature(), null);
		return null;
	}
}
