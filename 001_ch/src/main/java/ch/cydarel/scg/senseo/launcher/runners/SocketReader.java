package ch.cydarel.scg.senseo.launcher.runners;

import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.utils.SenseoConsole;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.Arrays;

import org.belviza.cct.CCT;
import org.belviza.tree.Metric;

/**
 * Reads what one run of an instrumented program sends on its connection. In the CCT format
 * (the object stream that CCTReader reads from a file) the run sends its calling context tree
 * again and again as it grows; dictionary and signatures come only with their new entries, so
 * they are kept across messages. Each message becomes the project's latest CCT in the storage
 * (one per connection), the dispatcher is told, and with dumpToFile the CCT is written as XML to
 * /tmp/&lt;project&gt;&lt;index&gt;.xml. Other formats are text, logged line by line.
 */
public class SocketReader extends Thread {

	private final Socket socket;
	private final int id;
	private final String projectName;
	private final boolean dumpToFile;
	private final boolean isCCTFormat;
	private final IHasReturnValue parent;

	private String[] dico;
	private char[] signatures;

	public SocketReader(Socket socket, int id, ThreadGroup group, String projectName, boolean dumpToFile,
			boolean isCCTFormat, IHasReturnValue parent) {
		super(group, "SocketReader" + id);
		this.socket = socket;
		this.id = id;
		this.projectName = projectName;
		this.dumpToFile = dumpToFile;
		this.isCCTFormat = isCCTFormat;
		this.parent = parent;
	}

	public void run() {
		log("connected");
		try {
			if (isCCTFormat) {
				readCCTs();
			} else {
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					log(line);
				}
			}
		} catch (EOFException e) {
			// the run has ended
		} catch (Exception e) {
			SenseoConsole.getDefault().printlnError("SOCKET_READER " + id + ": " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			log("end of stream");
			parent.setRetVal(-1);
		}
	}

	private void readCCTs() throws Exception {
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;org.belviza.**;!*"));
		SenseoStorage storage = SenseoStorage.getInstance(projectName);
		storage.initNewCCT();
		while (true) {
			CCT cct = readCCT(ois);
			cct.select();
			storage.parseLatestCCT(cct);
			SenseoGlobalDispatcher.getInstance().updateCCT(projectName, cct);
			log("CCT received, " + cct.getNodeCount() + " nodes");
			if (dumpToFile) {
				int index = storage.getLatestCCTNumber() - 1;
				storage.dumpToFile(index, "/tmp/" + projectName + index + ".xml");
			}
		}
	}

	private CCT readCCT(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		int[] nodes = (int[]) ois.readObject();
		String[] newDico = (String[]) ois.readObject();
		if (dico == null) {
			dico = newDico;
		} else {
			String[] joined = Arrays.copyOf(dico, dico.length + newDico.length);
			System.arraycopy(newDico, 0, joined, dico.length, newDico.length);
			dico = joined;
		}
		char[] newSignatures = (char[]) ois.readObject();
		if (signatures == null) {
			signatures = newSignatures;
		} else {
			char[] joined = Arrays.copyOf(signatures, signatures.length + newSignatures.length);
			System.arraycopy(newSignatures, 0, joined, signatures.length, newSignatures.length);
			signatures = joined;
		}
		Metric[] metrics = (Metric[]) ois.readObject();

		CCT cct = new CCT(nodes, dico);
		cct.updateSignatures(signatures);
		cct.init();
		for (Metric m : metrics) {
			String name = m.getName();
			int type = m.getType();
			if (name.equals("invocations") && type == Metric.INT) {
				cct.registerInvocations((int[]) ois.readObject());
			} else if (name.equals("allocatedObjs") && type == Metric.INT) {
				cct.registerAllocatedObjs((int[]) ois.readObject());
			} else if (name.equals("allocatedSize") && type == Metric.INT) {
				cct.registerAllocatedSize((int[]) ois.readObject());
			} else if (name.equals("receivers") && type == Metric.TYPES) {
				cct.registerReceivers((char[][]) ois.readObject());
			} else if (name.equals("args") && type == Metric.TYPES) {
				cct.registerArgs((char[][]) ois.readObject());
			} else if (name.equals("returnTypes") && type == Metric.TYPES) {
				cct.registerReturnTypes((char[][]) ois.readObject());
			} else if (name.equals("staticReturnTypes") && type == Metric.CHAR) {
				cct.registerStaticReturnTypes((char[]) ois.readObject());
			} else {
				ois.readObject();
				log("unknown metric ignored: " + m);
			}
		}
		return cct;
	}

	private void log(String message) {
		SenseoConsole.getDefault().printlnInfo("SOCKET_READER " + id + ": " + message);
	}
}
