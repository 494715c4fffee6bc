// Stand-in for the measuring tool's sender "ferrari" (stubs/major; no registry serves the tool): see the class comment.
package ch.cydarel.scg.major.ferrari;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.instrument.Instrumentation;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.CodeSignature;
import org.aspectj.lang.reflect.MethodSignature;
import org.belviza.tree.Metric;
import org.valvobex.udi.ss.runtime.CCTAspect;
import org.valvobex.udi.ss.runtime.CCTNode;

/**
 * Stand-in for the measuring tool's sender "ferrari" (stubs/major), a Java agent (-javaagent:ferrari.jar,
 * started by bin/major): sends the calling context tree that the cct+_slow aspects build to the readers'
 * port on this machine (env FERRARI_PORT, default 9999) every FERRARI_INTERVAL ms (default 5000) and once
 * more when the program exits, then closes the connection. One message is the CCT object stream that
 * org.belviza.cct.CCTReader reads: the whole tree (nodes numbered by CCTNode.index, which a node keeps),
 * the dictionary entries and node signatures that are new since the last message on this connection,
 * the metric headers and their values per node.
 */
public class Ferrari extends Thread {

	private static final Metric[] METRICS = { new Metric("invocations", Metric.INT), new Metric("allocatedObjs", Metric.INT),
			new Metric("allocatedSize", Metric.INT), new Metric("receivers", Metric.TYPES), new Metric("args", Metric.TYPES),
			new Metric("returnTypes", Metric.TYPES), new Metric("staticReturnTypes", Metric.CHAR) };

	private final int port;
	private final long interval;

	private final List<CCTNode> nodes = new ArrayList<CCTNode>();
	private final List<char[]> signatures = new ArrayList<char[]>();
	private final List<String> dico = new ArrayList<String>();
	private final Map<String, Character> dicoIndex = new HashMap<String, Character>();
	private int dicoSent;
	private int nodesSent;

	private ObjectOutputStream out;
	private boolean closed;
	private String state = "";

	public static void premain(String options, Instrumentation instrumentation) {
		CCTAspect.instrumentation = instrumentation;
		final Ferrari ferrari = new Ferrari(intFromEnv("FERRARI_PORT", 9999), intFromEnv("FERRARI_INTERVAL", 5000));
		ferrari.start();
		Runtime.getRuntime().addShutdownHook(new Thread("ferrari-exit") {
			public void run() {
				ferrari.close();
			}
		});
	}

	private static int intFromEnv(String name, int defaultValue) {
		String value = System.getenv(name);
		return value == null || value.trim().length() == 0 ? defaultValue : Integer.parseInt(value.trim());
	}

	public Ferrari(int port, long interval) {
		super("ferrari");
		setDaemon(true);
		this.port = port;
		this.interval = interval;
		index("");
	}

	public void run() {
		try {
			while (true) {
				Thread.sleep(interval);
				send();
			}
		} catch (InterruptedException e) {
			// the program ends
		}
	}

	/**
	 * Connects to the reader unless connected, and sends the tree; a run without a reader goes on.
	 */
	public synchronized void send() {
		if (closed) {
			return;
		}
		try {
			if (out == null) {
				out = new ObjectOutputStream(new BufferedOutputStream(new Socket("localhost", port).getOutputStream()));
				dicoSent = 0;
				nodesSent = 0;
			}
			write(out);
			log("sending to localhost:" + port);
		} catch (IOException e) {
			log("no reader on localhost:" + port + " (" + e.getMessage() + ")");
			out = null;
		}
	}

	/** Sends the tree a last time and closes the connection */
	public synchronized void close() {
		send();
		closed = true;
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			// the reader is gone
		}
	}

	private void log(String message) {
		if (!message.equals(state)) {
			System.err.println("ferrari: " + message);
			state = message;
		}
	}

	/** Writes the tree as one message */
	private void write(ObjectOutputStream out) throws IOException {
		number(CCTAspect.integrate());
		int count = nodes.size();
		int[] links = new int[count * 3];
		int[] invocations = new int[count];
		int[] allocatedObjs = new int[count];
		int[] allocatedSize = new int[count];
		char[][] receivers = new char[count][];
		char[][] args = new char[count][];
		char[][] returnTypes = new char[count][];
		char[] staticReturnTypes = new char[count];
		for (int i = 0; i < count; i++) {
			CCTNode n = nodes.get(i);
			links[i * 3] = indexOf(n.getLeft());
			links[i * 3 + 1] = indexOf(n.getRight());
			links[i * 3 + 2] = indexOf(n.getCallees());
			invocations[i] = n.getCalls();
			allocatedObjs[i] = n.getObjCounter();
			allocatedSize[i] = (int) Math.min(n.getObjSize(), Integer.MAX_VALUE);
			receivers[i] = types(n.getReceivers());
			args[i] = types(n.getArgs());
			returnTypes[i] = types(n.getRetVals());
			staticReturnTypes[i] = index(staticReturnType(n.getJPSP()));
		}
		char[] newSignatures = new char[(count - nodesSent) * 4];
		for (int i = nodesSent; i < count; i++) {
			System.arraycopy(signatures.get(i), 0, newSignatures, (i - nodesSent) * 4, 4);
		}
		out.writeObject(links);
		out.writeObject(dico.subList(dicoSent, dico.size()).toArray(new String[0]));
		out.writeObject(newSignatures);
		out.writeObject(METRICS);
		out.writeObject(invocations);
		out.writeObject(allocatedObjs);
		out.writeObject(allocatedSize);
		out.writeObject(receivers);
		out.writeObject(args);
		out.writeObject(returnTypes);
		out.writeObject(staticReturnTypes);
		out.flush();
		out.reset();
		dicoSent = dico.size();
		nodesSent = count;
	}

	/** Numbers the nodes from n on that have no number yet: siblings, callees and their siblings */
	private void number(CCTNode n) {
		for (; n != null; n = n.getLeft()) {
			if (n.index == -1) {
				n.index = nodes.size();
				nodes.add(n);
				signatures.add(signature(n.getJPSP()));
			}
			number(n.getCallees());
			number(n.getRight());
		}
	}

	private static int indexOf(CCTNode n) {
		return n == null ? -1 : n.index;
	}

	/** package, class, method name and parameters "(T1,T2)" of an execution; the root has none */
	private char[] signature(JoinPoint.StaticPart jpsp) {
		if (jpsp == null) {
			return new char[4];
		}
		Signature signature = jpsp.getSignature();
		String type = signature.getDeclaringTypeName();
		StringBuilder parameters = new StringBuilder("(");
		for (Class<?> parameter : ((CodeSignature) signature).getParameterTypes()) {
			parameters.append(parameters.length() > 1 ? "," : "").append(parameter.getTypeName());
		}
		int dot = type.lastIndexOf('.');
		return new char[] { index(dot < 0 ? "" : type.substring(0, dot)), index(type.substring(dot + 1)),
				index(signature.getName()), index(parameters.append(')').toString()) };
	}

	private static String staticReturnType(JoinPoint.StaticPart jpsp) {
		if (jpsp != null && jpsp.getSignature() instanceof MethodSignature) {
			return ((MethodSignature) jpsp.getSignature()).getReturnType().getName();
		}
		return "void";
	}

	/** (package, class) dictionary index pairs of the types, or null for no set */
	private char[] types(Set<Class<?>> set) {
		if (set == null) {
			return null;
		}
		StringBuilder pairs = new StringBuilder();
		for (Object type : set.toArray()) {
			if (type != null) {
				String name = ((Class<?>) type).getName();
				int dot = name.lastIndexOf('.');
				pairs.append(index(dot < 0 ? "" : name.substring(0, dot))).append(index(name.substring(dot + 1)));
			}
		}
		return pairs.toString().toCharArray();
	}

	private char index(String entry) {
		Character index = dicoIndex.get(entry);
		if (index == null) {
			index = Character.valueOf((char) dico.size());
			dico.add(entry);
			dicoIndex.put(entry, index);
		}
		return index.charValue();
	}
}
