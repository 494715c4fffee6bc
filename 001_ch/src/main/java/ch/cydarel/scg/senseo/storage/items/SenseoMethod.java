package ch.cydarel.scg.senseo.storage.items;

import ch.cydarel.scg.senseo.enrichments.hover.IHoverPrintable;
import ch.cydarel.scg.senseo.storage.SenseoStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The run-time data of one method: the edges from the methods that called it (senders) and to the
 * methods it called (callees), each with the configurations (receiver, argument and return types,
 * counts) of the calling contexts read from the CCTs.
 */
public class SenseoMethod extends SenseoAbstractMethod {

	private static final int RECEIVERS = 0;
	private static final int ARGUMENTS = 1;
	private static final int RETURN_TYPES = 2;

	private final SenseoClass classObj;

	/**
	 * The signature the method was made from, with or without return type and class.
	 */
	private final String signature;

	private final SenseoStorage storage;

	private SenseoClass staticReceiver;

	private final Map<SenseoMethod, SenseoMethodEdge> senders = new LinkedHashMap<SenseoMethod, SenseoMethodEdge>();
	private final Map<SenseoMethod, SenseoMethodEdge> callees = new LinkedHashMap<SenseoMethod, SenseoMethodEdge>();

	public SenseoMethod(SenseoClass classObj, String key, SenseoStorage storage) {
		this.classObj = classObj;
		this.signature = key;
		this.storage = storage;
	}

	/**
	 * @return name and parameters, e.g. "m(String, int)"; constructors carry the class name
	 */
	public String getKey() {
		return getNameFromSignature(signature);
	}

	/**
	 * Brings a CCT signature such as "int a.B.m(java.lang.String,int)" into the form the editor
	 * builds from the source (SenseoHelper.createMethodSignature): parameter types without package
	 * or outer class, separated by ", ", i.e. "int a.B.m(String, int)".
	 */
	public static String fixMethodNameParameters(String signature) {
		int open = signature.indexOf('(');
		int close = signature.lastIndexOf(')');
		if (open < 0 || close < open) {
			return signature;
		}
		StringBuilder result = new StringBuilder(signature.substring(0, open + 1));
		String parameters = signature.substring(open + 1, close).trim();
		if (parameters.length() > 0) {
			String[] types = parameters.split(",");
			for (int i = 0; i < types.length; i++) {
				String type = types[i].trim();
				if (i > 0) {
					result.append(", ");
				}
				result.append(type.substring(Math.max(type.lastIndexOf('.'), type.lastIndexOf('$')) + 1));
			}
		}
		return result.append(signature.substring(close)).toString();
	}

	public void setStaticReceiver(SenseoClass staticReceiver) {
		this.staticReceiver = staticReceiver;
	}

	/**
	 * @return the edge from the given sender to this method, made on first use
	 */
	public SenseoMethodEdge getCalleeMethodPlus(SenseoMethod sender) {
		SenseoMethodEdge edge = senders.get(sender);
		if (edge == null) {
			edge = new SenseoMethodEdge(sender, this);
			senders.put(sender, edge);
			sender.callees.put(this, edge);
		}
		return edge;
	}

	/**
	 * Drops the edges: the storage parses all selected CCTs again after invalidating.
	 */
	public void invalidate() {
		senders.clear();
		callees.clear();
	}

	/**
	 * "calleeInvocationCount" adds up the calls this method made, every other metric the
	 * configurations of the calls to it.
	 * 
	 * @return the count, or -1 when no CCT holds a call from or to this method
	 */
	public int getMetricCount(String metric) {
		if (senders.isEmpty() && callees.isEmpty()) {
			return -1;
		}
		Collection<SenseoMethodEdge> edges = metric.equals("calleeInvocationCount") ? callees.values() : senders.values();
		int result = 0;
		for (SenseoMethodEdge edge : edges) {
			result += edge.getMetric(metric);
		}
		return result;
	}

	/**
	 * @return e.g. "int m(String)", without return type when it is not known
	 */
	public String getFullSignature() {
		String returnValue = getReturnValueFromSignature(signature);
		return returnValue == null ? getKey() : returnValue + " " + getKey();
	}

	/**
	 * @return e.g. "int a.B.m(String)", without return type when it is not known
	 */
	public String getFullSignatureWithClass() {
		String returnValue = getReturnValueFromSignature(signature);
		return (returnValue == null ? "" : returnValue + " ") + classObj.getClassSignature() + "." + getKey();
	}

	public SenseoClass getClassObj() {
		return classObj;
	}

	public boolean isConstructor() {
		return getKey().startsWith(classObj.getClassname() + "(");
	}

	/**
	 * @return the declared return type; "void" when the signature holds none
	 */
	public SenseoClass getReturnValue() {
		String returnValue = getReturnValueFromSignature(signature);
		try {
			return storage.getSenseoClassPlus(returnValue == null ? SenseoClass.VOID_CLASS : returnValue);
		} catch (SenseoWrongPackageException e) {
			return null;
		}
	}

	/**
	 * @return the declared parameter types
	 */
	public Iterable<SenseoClass> getArguments() {
		List<SenseoClass> result = new ArrayList<SenseoClass>();
		String key = getKey();
		String parameters = key.substring(key.indexOf('(') + 1, key.lastIndexOf(')')).trim();
		if (parameters.length() > 0) {
			for (String type : parameters.split(",")) {
				try {
					result.add(storage.getSenseoClassPlus(type.trim()));
				} catch (SenseoWrongPackageException e) {
					// left out
				}
			}
		}
		return result;
	}

	/**
	 * @return the argument types seen at run time, keyed by class, counted once per calling context
	 */
	public Map<String, SenseoClassCountDAO> getDynamicArgumentConfiguration() {
		return countTypes(senders.values(), ARGUMENTS);
	}

	/**
	 * @return the return types seen at run time, keyed by class
	 */
	public Map<String, SenseoClassCountDAO> getReturnValues() {
		return countTypes(senders.values(), RETURN_TYPES);
	}

	public List<ISenseoOverViewDAO> getCalleesOverviewDAO() {
		List<ISenseoOverViewDAO> result = new ArrayList<ISenseoOverViewDAO>();
		for (SenseoMethodEdge edge : callees.values()) {
			result.add(new SenseoMethodOverviewDAO(edge.getCallee(), edge.getMetric("calleeInvocationCount")));
		}
		return result;
	}

	public List<ISenseoOverViewDAO> getSendersOverviewDAO() {
		List<ISenseoOverViewDAO> result = new ArrayList<ISenseoOverViewDAO>();
		for (SenseoMethodEdge edge : senders.values()) {
			result.add(new SenseoMethodOverviewDAO(edge.getSender(), edge.getMetric("sendersInvocationCount")));
		}
		return result;
	}

	/**
	 * @return one entry per receiver type, naming the senders that called this method on it
	 */
	public List<IHoverPrintable> getSendersGroupedByReceiversAsHoverPrintableList() {
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		for (SenseoMethodEdge edge : senders.values()) {
			for (SenseoClassCountDAO receiver : countTypes(Collections.singleton(edge), RECEIVERS).values()) {
				groups.computeIfAbsent(receiver.getType().getShortName(), k -> new ArrayList<String>()).add(
						escape(edge.getSender().getFullSignatureWithClass()) + " ("
								+ edge.getMetric("sendersInvocationCount") + ")");
			}
		}
		List<IHoverPrintable> result = new ArrayList<IHoverPrintable>();
		for (final Map.Entry<String, List<String>> group : groups.entrySet()) {
			result.add(member -> "<i>" + escape(group.getKey()) + "</i>: "
					+ String.join(", ", group.getValue()));
		}
		return result;
	}

	/**
	 * @return one entry per callee with its call count and the receiver types it was called on
	 */
	public List<IHoverPrintable> getCalleesWithReceiverTypesAsHoverPrintableList() {
		List<IHoverPrintable> result = new ArrayList<IHoverPrintable>();
		for (final SenseoMethodEdge edge : callees.values()) {
			final Collection<SenseoClassCountDAO> receivers = countTypes(Collections.singleton(edge), RECEIVERS).values();
			result.add(member -> {
				StringBuilder text = new StringBuilder(escape(edge.getCallee()
						.getFullSignatureWithClass())).append(" (").append(edge.getMetric("calleeInvocationCount")).append(")");
				String separator = " on ";
				for (SenseoClassCountDAO receiver : receivers) {
					text.append(separator).append(receiver.printForHover(member));
					separator = ", ";
				}
				return text.toString();
			});
		}
		return result;
	}

	public List<IHoverPrintable> getDynamicArgumentConfigurationAsList() {
		return new ArrayList<IHoverPrintable>(getDynamicArgumentConfiguration().values());
	}

	public List<IHoverPrintable> getReturnValuesAsHoverPrintableList() {
		return new ArrayList<IHoverPrintable>(getReturnValues().values());
	}

	/**
	 * @param methodSignature
	 *            name and parameters of the calling method, e.g. "run(String)"
	 * @return the receiver types of the calls to this method made in that method
	 */
	public List<IHoverPrintable> getReceiverTypesInMethod(String methodSignature) {
		return new ArrayList<IHoverPrintable>(countTypes(getSenderEdges(methodSignature), RECEIVERS).values());
	}

	public List<IHoverPrintable> getArgumentConfigurationInMethod(String methodSignature) {
		return new ArrayList<IHoverPrintable>(countTypes(getSenderEdges(methodSignature), ARGUMENTS).values());
	}

	public List<IHoverPrintable> getReturnValuesInMethod(String methodSignature) {
		return new ArrayList<IHoverPrintable>(countTypes(getSenderEdges(methodSignature), RETURN_TYPES).values());
	}

	private List<SenseoMethodEdge> getSenderEdges(String methodSignature) {
		List<SenseoMethodEdge> result = new ArrayList<SenseoMethodEdge>();
		for (SenseoMethodEdge edge : senders.values()) {
			if (edge.getSender().getKey().equals(methodSignature)) {
				result.add(edge);
			}
		}
		return result;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Counts each type once for every configuration of the edges that holds it.
	 */
	private static Map<String, SenseoClassCountDAO> countTypes(Collection<SenseoMethodEdge> edges, int kind) {
		Map<String, SenseoClassCountDAO> result = new LinkedHashMap<String, SenseoClassCountDAO>();
		for (SenseoMethodEdge edge : edges) {
			for (SenseoMethodEdgeConfiguration configuration : edge.getConfigurations()) {
				List<SenseoClass> types = kind == RECEIVERS ? configuration.getReceivers()
						: kind == ARGUMENTS ? configuration.getArguments() : configuration.getReturnTypes();
				if (types == null) {
					continue;
				}
				for (SenseoClass type : types) {
					if (type == null) {
						continue;
					}
					SenseoClassCountDAO count = result.get(type.getKey());
					if (count == null) {
						result.put(type.getKey(), new SenseoClassCountDAO(type, 1));
					} else {
						count.addCount(1);
					}
				}
			}
		}
		return result;
	}
}
