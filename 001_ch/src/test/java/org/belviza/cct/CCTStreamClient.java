package org.belviza.cct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belviza.tree.Metric;

/**
 * Test helper and command-line client: writes calling context trees in the object stream that
 * CCTReader and SocketReader read, the way an instrumented run sends them (the tree again at each
 * send, with only the new dictionary entries and node signatures).
 * 
 * <pre>
 * java ... org.belviza.cct.CCTStreamClient &lt;port | file&gt; &lt;tree file&gt;...
 * </pre>
 * 
 * sends each tree file as one message to localhost:port (or writes it to the file). A tree file
 * has one method per line, indented two spaces per call level below its caller:
 * <code>returnType pkg.Class.method(ParamType,...) invocations objects bytes receivers args returnTypes</code>,
 * the type lists being comma-separated class names or "-". A method already under the same caller
 * takes the new counts.
 */
public class CCTStreamClient {

	private final List<String> dico = new ArrayList<String>();
	private final Map<String, Character> dicoIndex = new HashMap<String, Character>();
	private final List<int[]> links = new ArrayList<int[]>();
	private final List<char[]> signatures = new ArrayList<char[]>();
	private final List<String[]> values = new ArrayList<String[]>();
	private int dicoSent;
	private int nodesSent;

	public CCTStreamClient() {
		index("");
		links.add(new int[] { -1, -1, -1 });
		signatures.add(new char[4]);
		values.add("void - 0 0 0 - - -".split(" "));
	}

	public void addTree(String text) {
		int[] callers = new int[64];
		for (String line : text.split("\n")) {
			if (line.trim().length() > 0) {
				int depth = (line.length() - line.replaceAll("^ +", "").length()) / 2;
				callers[depth + 1] = add(callers[depth], line.trim().split(" +"));
			}
		}
	}

	private int add(int caller, String[] fields) {
		int last = -1;
		for (int child = links.get(caller)[2]; child != -1; child = links.get(child)[1]) {
			if (values.get(child)[1].equals(fields[1])) {
				values.set(child, fields);
				return child;
			}
			last = child;
		}
		int node = links.size();
		links.add(new int[] { -1, -1, -1 });
		links.get(last == -1 ? caller : last)[last == -1 ? 2 : 1] = node;
		String method = fields[1].substring(0, fields[1].indexOf('('));
		String type = method.substring(0, method.lastIndexOf('.'));
		int dot = type.lastIndexOf('.');
		signatures.add(new char[] { index(dot < 0 ? "" : type.substring(0, dot)), index(type.substring(dot + 1)),
				index(method.substring(method.lastIndexOf('.') + 1)), index(fields[1].substring(fields[1].indexOf('('))) });
		values.add(fields);
		return node;
	}

	private char index(String entry) {
		Character result = dicoIndex.get(entry);
		if (result == null) {
			result = (char) dico.size();
			dico.add(entry);
			dicoIndex.put(entry, result);
		}
		return result;
	}

	private char[] types(String list) {
		if (list.equals("-")) {
			return null;
		}
		String[] names = list.split(",");
		char[] result = new char[names.length * 2];
		for (int i = 0; i < names.length; i++) {
			int dot = names[i].lastIndexOf('.');
			result[2 * i] = index(dot < 0 ? "" : names[i].substring(0, dot));
			result[2 * i + 1] = index(names[i].substring(dot + 1));
		}
		return result;
	}

	public void send(ObjectOutputStream out) throws IOException {
		int count = links.size();
		int[] nodes = new int[count * 3];
		int[][] ints = new int[3][count];
		char[][][] typeLists = new char[3][count][];
		char[] staticReturnTypes = new char[count];
		for (int i = 0; i < count; i++) {
			System.arraycopy(links.get(i), 0, nodes, i * 3, 3);
			for (int j = 0; j < 3; j++) {
				ints[j][i] = Integer.parseInt(values.get(i)[2 + j]);
				typeLists[j][i] = types(values.get(i)[5 + j]);
			}
			staticReturnTypes[i] = index(values.get(i)[0]);
		}
		char[] newSignatures = new char[(count - nodesSent) * 4];
		for (int i = nodesSent; i < count; i++) {
			System.arraycopy(signatures.get(i), 0, newSignatures, (i - nodesSent) * 4, 4);
		}
		out.writeObject(nodes);
		out.writeObject(dico.subList(dicoSent, dico.size()).toArray(new String[0]));
		out.writeObject(newSignatures);
		out.writeObject(new Metric[] { new Metric("invocations", Metric.INT), new Metric("allocatedObjs", Metric.INT),
				new Metric("allocatedSize", Metric.INT), new Metric("receivers", Metric.TYPES),
				new Metric("args", Metric.TYPES), new Metric("returnTypes", Metric.TYPES),
				new Metric("staticReturnTypes", Metric.CHAR) });
		for (int j = 0; j < 3; j++) {
			out.writeObject(ints[j]);
		}
		for (int j = 0; j < 3; j++) {
			out.writeObject(typeLists[j]);
		}
		out.writeObject(staticReturnTypes);
		out.flush();
		dicoSent = dico.size();
		nodesSent = count;
	}

	/**
	 * @return a temporary file holding the given trees, one message each
	 */
	public static File write(String... trees) throws IOException {
		File file = File.createTempFile("cct", ".ser");
		file.deleteOnExit();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		CCTStreamClient client = new CCTStreamClient();
		for (String tree : trees) {
			client.addTree(tree);
			client.send(out);
		}
		out.close();
		return file;
	}

	public static void main(String[] args) throws IOException {
		OutputStream target = args[0].matches("[0-9]+") ? new Socket("localhost", Integer.parseInt(args[0]))
				.getOutputStream() : new FileOutputStream(args[0]);
		ObjectOutputStream out = new ObjectOutputStream(target);
		CCTStreamClient client = new CCTStreamClient();
		for (int i = 1; i < args.length; i++) {
			client.addTree(new String(Files.readAllBytes(Paths.get(args[i]))));
			client.send(out);
		}
		out.close();
	}
}
