/*
 * Describes one method edge: the classes seen as receivers, arguments and return types, plus
 * invocation, object count and object size counters. parseConfiguration builds it from a Node by
 * resolving each class list through SenseoStorage against the class named by the node's type.
 * hasPolymorphism reports whether any of the three class lists carries information, and getMetric
 * maps a metric name onto one of the counters.
 */
package ch.cydarel.scg.senseo.storage.items;

import ch.cydarel.scg.senseo.storage.SenseoStorage;

import java.util.List;

import org.belviza.cct.Node;

/**
 * Holds the receiver, argument and return type classes of a method edge
 * together with its invocation and object metrics.
 */
public class SenseoMethodEdgeConfiguration {
	private List<SenseoClass> receivers;
	private List<SenseoClass> arguments;
	private List<SenseoClass> returnTypes;
	private int invocations;
	private int objectCount;
	private int objectSize;
	/**
	 * Set only by setReceivers when it is given null; a later non-null call does not reset it.
	 */
	private boolean isStatic = false;

	public SenseoMethodEdgeConfiguration(List<SenseoClass> receivers,
			List<SenseoClass> arguments, List<SenseoClass> returnTypes,
			int invocations, int objectCount, int objectSize) {
		this.setReceivers(receivers);
		this.setArguments(arguments);
		this.setReturnTypes(returnTypes);
		this.setInvocations(invocations);
		this.setObjectCount(objectCount);
		this.setObjectSize(objectSize);
	}

	public List<SenseoClass> getReceivers() {
		return this.receivers;
	}

	/**
	 * A null list marks the edge as static and leaves the previous receivers in place, so a
	 * configuration built with null receivers keeps receivers null.
	 */
	public void setReceivers(List<SenseoClass> receivers) {
		if (receivers != null) {
			this.receivers = receivers;
		} else {
			this.isStatic = true;
		}
	}

	public List<SenseoClass> getArguments() {
		return this.arguments;
	}

	public void setArguments(List<SenseoClass> arguments) {
		this.arguments = arguments;
	}

	public List<SenseoClass> getReturnTypes() {
		return this.returnTypes;
	}

	public void setReturnTypes(List<SenseoClass> returnTypes) {
		this.returnTypes = returnTypes;
	}

	/**
	 * Private like the other counter getters: the counters are read from outside only through
	 * getMetric.
	 */
	private int getInvocations() {
		return this.invocations;
	}

	public void setInvocations(int invocations) {
		this.invocations = invocations;
	}

	private int getObjectCount() {
		return this.objectCount;
	}

	public void setObjectCount(int objectCount) {
		this.objectCount = objectCount;
	}

	private int getObjectSize() {
		return this.objectSize;
	}

	public void setObjectSize(int objectSize) {
		this.objectSize = objectSize;
	}

	public static SenseoMethodEdgeConfiguration parseConfiguration(Node node,
			SenseoStorage storage) throws SenseoWrongPackageException {
		// The node's type is resolved first because it is the context class passed to every
		// resolveClasses call below; a SenseoWrongPackageException from any of these storage calls
		// propagates to the caller.
		SenseoClass staticClass = storage.getClassByNamePlus(node.getType());
		List<SenseoClass> configReceivers = storage.resolveClasses(
				node.getReceivers(), staticClass);
		return new SenseoMethodEdgeConfiguration(configReceivers,
				storage.resolveClasses(node.getArguments(), staticClass),
				storage.resolveClasses(node.getReturnTypes(), staticClass),
				node.getInvocations(), node.getObjectCount(),
				node.getObjectSize());
	}

	/**
	 * True when receivers are non-empty and the first is not the "<static>" placeholder, or when
	 * arguments or return types are non-empty; e.g. receivers [<static>] with one return type
	 * gives true, while receivers [<static>] alone gives false.
	 */
	public boolean hasPolymorphism() {
		if ((this.getReceivers() != null
				&& this.getReceivers().size() > 0
				&& !this.getReceivers().get(0).getClassname().equals("<static>"))
				|| ((this.getArguments() != null && this.getArguments().size() > 0))
				|| (this.getReturnTypes() != null && this.getReturnTypes()
						.size() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The three invocation metric names read the same counter. Any other name yields -1, so callers
	 * must not treat the result as a count without checking.
	 */
	public int getMetric(String metric) {
		if (metric.equals("sendersInvocationCount")
				|| metric.equals("calleeInvocationCount") || metric.equals("invocationCount")) {
			return this.getInvocations();
		} else if (metric.equals("objectCount")) {
			return this.getObjectCount();
		} else if (metric.equals("objectSize")) {
			return this.getObjectSize();
		}

		return -1;
	}

}
