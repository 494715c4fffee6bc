/*
 * Runs as a thread that prepares a fresh CCT in the project's storage, then accepts connections on
 * the configured port and starts one SocketReader thread per connection in a child thread group.
 * Each reader gets a running number and a reference back to this manager, through whose setRetVal
 * the loop can be stopped.
 */
package ch.cydarel.scg.senseo.launcher.runners;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.utils.SenseoConsole;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;

public class SocketReaderManager extends Thread implements IHasReturnValue {

	/**
	 * Shared by all managers: one ServerSocket per port, created on first use by getSocket and
	 * reused on each later loop pass.
	 */
	private static HashMap<Integer, ServerSocket> sockets = new HashMap<Integer, ServerSocket>();

	private SenseoConfig config;

	private ThreadGroup socketreaders;
	
	/**
	 * Next reader number, handed out as 1, 2, 3 by retVal++; -1 ends the loop, checked only after
	 * the current accept returns.
	 */
	private int retVal = 1;

	public SocketReaderManager(ThreadGroup tg, SenseoConfig config) {
		super(tg, "SocketReader");
		this.config = config;
		socketreaders = new ThreadGroup(tg, "SocketReaders");
	}
	
	public void run() {

		try {

			SenseoConsole.getDefault().printlnInfo(
					"SOCKET_READER_MANAGER: Starting...");

			SenseoStorage instance = SenseoStorage.getInstance(config.getProjectName());
			instance.initNewCCT();

			while (retVal != -1 && !interrupted()) {

				SenseoConsole.getDefault().printlnInfo(
						"SOCKET_READER_MANAGER: Waiting for connections...");
				new SocketReader(getSocket(config.getFerrari_port()).accept(), retVal++, socketreaders,
						config.getProjectName(), config.getDumpToFile(), config.getIsCCTFormat(), this).start();
				
			}
		} catch (IOException e) {
			SenseoConsole.getDefault().printlnError(
					"An error occured: " + e.getMessage());
		}


	}
	
	public synchronized void setRetVal(int i) {
		retVal = i;
	}

	private static ServerSocket getSocket(int port) throws IOException {

		ServerSocket aSocket;
		if ((aSocket = sockets.get(new Integer(port))) == null) {
			aSocket = new ServerSocket(port);
			sockets.put(new Integer(port), aSocket);
		}

		return aSocket;
	}
}
