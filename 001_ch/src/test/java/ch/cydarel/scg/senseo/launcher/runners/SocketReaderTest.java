/*
 * Drives three ways of receiving calling context trees over a socket, end to end. The first is the
 * per-project manager started when a project is registered. The second is the standalone reader,
 * which dumps each connection's tree to /tmp. The third is the external runner, which takes its
 * port and project from system properties. Helpers send trees with CCTStreamClient, retry
 * connecting until the server listens, poll for conditions and wait for named reader threads to
 * end; results are seen through a dispatcher CCT listener and SenseoStorage.
 */
package ch.cydarel.scg.senseo.launcher.runners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.storage.SenseoExternalRunner;
import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcherTest;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.belviza.cct.CCT;
import org.belviza.cct.CCTStreamClient;
import org.junit.Test;

public class SocketReaderTest {

	/**
	 * In this two-level tree main calls Calc.sum twice. LATER resends it with a Log.print call
	 * added under main, as a growing run would.
	 */
	static final String RUN = "void demo.Main.main(java.lang.String[]) 1 0 0 - java.lang.String[] -\n"
			+ "  int demo.Calc.sum(int,int) 2 0 0 demo.Calc java.lang.Integer java.lang.Integer\n";
	static final String LATER = RUN + "  void demo.Log.print(java.lang.String) 4 1 24 demo.Log java.lang.String -\n";

	/**
	 * Polls up to 200 times, 50 ms apart, which is about ten seconds, then asserts, so a condition
	 * that never holds fails instead of hanging.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static Socket connect(int port) throws Exception {
		// A refused connection is retried every 50 ms, since the server thread may not be
		// listening yet. The refusal at i = 101, the 102nd attempt, is rethrown.
		for (int i = 0;; i++) {
			try {
				return new Socket("localhost", port);
			} catch (java.net.ConnectException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	static void send(int port, String... trees) throws Exception {
		// One client and one stream carry all the trees, so later messages hold only the new
		// dictionary entries and node signatures. Closing the stream ends the connection for the
		// reader.
		ObjectOutputStream out = new ObjectOutputStream(connect(port).getOutputStream());
		CCTStreamClient client = new CCTStreamClient();
		for (String tree : trees) {
			client.addTree(tree);
			client.send(out);
		}
		out.close();
	}

	static int freePort() throws Exception {
		// Binding port 0 makes the system pick a free port, which is released when the probe
		// closes and then handed to the code under test.
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	/**
	 * Waits for the end of the threads whose name starts so in the given thread group or a group of it.
	 */
	static void join(String name, String group) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			ThreadGroup own = thread.getThreadGroup();
			// Matches threads whose group is the named one or a direct child of it. Deeper
			// descendant groups are not searched.
			if (thread.getName().startsWith(name) && own != null
					&& (own.getName().equals(group) || own.getParent() != null && own.getParent().getName().equals(group))) {
				// Waits at most ten seconds per thread, then fails if the thread still runs.
				thread.join(10000);
				assertFalse(thread.isAlive());
			}
		}
	}

	static List<CCT> cctsOf(String projectName) {
		final List<CCT> told = new CopyOnWriteArrayList<CCT>();
		// The listener stays registered on the singleton dispatcher after the test. The list is
		// copy-on-write because reader threads add to it while the test thread reads it.
		SenseoGlobalDispatcher.getInstance().addCCTListener((project, cct) -> {
			if (project.equals(projectName)) {
				told.add(cct);
			}
		});
		return told;
	}

	/**
	 * The IDE starts a project's socket reader manager when the project is selected first.
	 */
	@Test
	public void managerMakesEachMessageTheLatestCCT() throws Exception {
		int port = freePort();
		// The port is set in the project's config before registration, because registration starts
		// the manager that listens on it.
		SenseoConfig.getSenseoConfig("managed").setFerrari_port(port);
		List<CCT> told = cctsOf("managed");
		SenseoGlobalDispatcher.getInstance().registerJavaProject(SenseoGlobalDispatcherTest.project("managed"));

		send(port, RUN, LATER);
		waitFor(() -> told.size() == 2);
		SenseoStorage storage = SenseoStorage.getInstance("managed");
		// The last CCT passed to listeners is the storage's latest CCT, so each message replaces
		// the previous tree.
		assertSame(told.get(1), storage.getLatestCCT());
		// print was called 4 times under main in LATER, and sum 2 times.
		assertEquals(4, storage.getMethodFromSignaturePlus("demo.Log.print(String)").getMetricCount("sendersInvocationCount"));
		assertEquals(2, storage.getMethodFromSignaturePlus("demo.Calc.sum(int, int)").getMetricCount("sendersInvocationCount"));
		// A dump named after the project and the latest CCT number less one must exist in /tmp.
		assertTrue(new File("/tmp/managed" + (storage.getLatestCCTNumber() - 1) + ".xml").exists());
	}

	@Test
	public void standaloneReaderDumpsTheCCTOfEachConnection() throws Exception {
		File first = new File("/tmp/standalone0.xml");
		File second = new File("/tmp/standalone1.xml");
		first.delete();
		second.delete();
		// The thread is a daemon so a reader left running does not keep the JVM alive. The reader
		// takes the project name standalone and is reached on port 9999.
		Thread reader = new Thread(() -> StandaloneSocketReader.main(new String[] { "standalone" }));
		reader.setDaemon(true);
		reader.start();

		send(9999, RUN);
		waitFor(() -> first.exists());
		// Waits until the thread of the first connection has ended before opening the second
		// connection.
		join("SocketReader1", "StandaloneSocketReader");
		send(9999, LATER);
		waitFor(() -> second.exists());
		// the first run has ended, so the reader stops after the second connection and dumps
		reader.join(10000);
		assertFalse(reader.isAlive());
		join("SocketReader", "StandaloneSocketReader");
		SenseoStorage loaded = SenseoStorage.getInstance("loaded");
		// The second connection's dump is read back into a separate storage. print allocated 1
		// object in LATER.
		loaded.loadFromFile(second.getPath());
		assertEquals(1, loaded.getMethodFromSignaturePlus("demo.Log.print(String)").getMetricCount("objectCount"));
	}

	@Test
	public void externalRunnerListensOnThePortOfItsProperty() throws Exception {
		int port = freePort();
		// Both properties are set before main starts, because it reads them for its port and
		// project name.
		System.setProperty("org.valvobex.port", String.valueOf(port));
		System.setProperty("ch.cydarel.scg.senseo.project", "external");
		List<CCT> told = cctsOf("external");
		Thread runner = new Thread(() -> SenseoExternalRunner.main(new String[0]));
		runner.start();

		send(port, RUN);
		waitFor(() -> told.size() == 1);
		assertSame(told.get(0), SenseoStorage.getInstance("external").getLatestCCT());
		// main waits for its manager, which ends at the next connection once interrupted
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Interrupts every thread in the ExternalSenseo group, which includes the runner's
			// manager.
			if (thread.getThreadGroup() != null && thread.getThreadGroup().getName().equals("ExternalSenseo")) {
				thread.interrupt();
			}
		}
		// This connection sends no tree. It only wakes the interrupted manager so that main can
		// return.
		connect(port).close();
		runner.join(10000);
		assertFalse(runner.isAlive());
	}
}
