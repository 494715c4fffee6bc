package ch.cydarel.scg.senseo.launcher.runners;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.utils.SenseoConsole;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Command-line variant of SocketReaderManager. It listens on port 9999, always uses the CCT format
 * and dumps all storage once the loop ends.
 */
public class StandaloneSocketReader implements IHasReturnValue {

	private String projectName;
	private int port = SenseoConfig.FERRARI_PORT_DEFAULT;
	private volatile int retVal = 1;
	private ThreadGroup socketreaders;
	private boolean dumpToFile = true;
	
	public static void main(String args[]) {
		if (args.length != 1) {
			System.out.println("Pass projectName as argument");
			System.exit(1);
		}
		new StandaloneSocketReader(args[0]).run();
	}
	
	private StandaloneSocketReader(String projectName) {
		this.projectName = projectName;
		socketreaders = new ThreadGroup(new ThreadGroup("StandaloneSocketReader"), "SocketReaders");
	}
	
	private void run() {
		try (ServerSocket socket = new ServerSocket(port)) {

			SenseoConsole.getDefault().printlnInfo(
					"SOCKET_READER_MANAGER: Starting...");


			// interrupted() is Thread's static method, so this tests and clears the interrupt flag
			// of the calling (main) thread.
			while (retVal != -1 && !SocketReaderManager.interrupted()) {
				SenseoConsole.getDefault().printlnInfo(
						"SOCKET_READER_MANAGER: Waiting for connections...");
				// As in SocketReaderManager, retVal doubles as the reader id and is incremented
				// per connection.
				new SocketReader(socket.accept(), nextReaderId(), socketreaders,
						projectName, dumpToFile, true, this).start();
			}
			// Reached only after the loop ends, not if accept() or the socket throws; the socket is
			// closed either way.
			dump();
		} catch (IOException e) {
			SenseoConsole.getDefault().printlnError(
					e.getMessage());
		}

	}
	
	private void dump() {
		try {
			SenseoConsole.getDefault().printlnInfo("Dumping");
			SenseoStorage.getInstance(projectName).dumpAllToFile(getFilepath(projectName));
			SenseoConsole.getDefault().printlnInfo("End of dumping.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void setRetVal(int i) {
		retVal = i;
	}

	/**
	 * The id of the next reader. A stop request (-1) is kept, not counted on.
	 */
	private synchronized int nextReaderId() {
		return retVal == -1 ? retVal : retVal++;
	}
	
	private String getFilepath(String filename) {
		// dumpAllToFile puts the files into /tmp/, e.g. "/tmp/demo0.xml" for project "demo".
		return filename;
	}
}
