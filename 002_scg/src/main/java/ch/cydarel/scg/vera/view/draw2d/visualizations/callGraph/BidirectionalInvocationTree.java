package ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph;

import ch.cydarel.scg.famix.core.entities.Invocation;
import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.core.entities.Type;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph.BidirectionalTreeHierarchy.Direction;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Given a set of root methods, this class builds a bidirectional invocation
 * tree for both methods and types.
 */
public class BidirectionalInvocationTree {

	// input
	private Collection<? extends Method> rootMethods;

	// derived data
	private Set<Type> rootClasses;

	/**
	 * Filled only from methods with a DOWN entry and their direct callees.
	 */
	private Map<Type, Set<Method>> methodsByClass;
	private BidirectionalTreeHierarchy<Method> methodInvocationHierarchy;
	private BidirectionalTreeHierarchy<Type> classInvocationHierarchy;

	// filters
	private CollectionFilter<? super Method> inclusionFilter = null;
	private CollectionFilter<? super Method> exclusionFilter = null;

	public void setInclusionFilter(CollectionFilter<? super Method> aFilter) {
		this.inclusionFilter = aFilter;
	}

	public void setExclusionFilter(CollectionFilter<? super Method> aFilter) {
		this.exclusionFilter = aFilter;
	}

	/**
	 * Call this before any query, and set the filters first. mapClassesToMethods reads the method
	 * hierarchy, so it must come after setUpInvocationHierarchy.
	 */
	public void setUp(Collection<? extends Method> rootMethods) {
		this.rootMethods = rootMethods;

		this.rootClasses = collectClasses(rootMethods);
		setUpInvocationHierarchy(rootMethods);
		mapClassesToMethods();
	}

	public Collection<? extends Method> getRootMethods() {
		return rootMethods;
	}

	public Collection<Type> getRootClasses() {
		return rootClasses;
	}

	/**
	 * Returns the stored set itself when one exists, so changes to it reach the hierarchy.
	 */
	public Set<Method> getDirectInvokedMethods(Method method) {
		return methodInvocationHierarchy.getDirectConnectedNodes(method, Direction.DOWN);
	}

	public Set<Method> getAllInvokedMethods(Method method) {
		return methodInvocationHierarchy.getAllConnectedNodes(method, Direction.DOWN);
	}

	public Set<Method> getDirectInvokingMethods(Method method) {
		return methodInvocationHierarchy.getDirectConnectedNodes(method, Direction.UP);
	}

	public Set<Method> getAllInvokingMethods(Method method) {
		return methodInvocationHierarchy.getAllConnectedNodes(method, Direction.UP);
	}

	public Set<Type> getDirectInvokedClasses(Type clazz) {
		return classInvocationHierarchy.getDirectConnectedNodes(clazz, Direction.DOWN);
	}

	public Set<Type> getAllInvokedClasses(Type clazz) {
		return classInvocationHierarchy.getAllConnectedNodes(clazz, Direction.DOWN);
	}

	public Set<Type> getDirectInvokingClasses(Type clazz) {
		return classInvocationHierarchy.getDirectConnectedNodes(clazz, Direction.UP);
	}

	public Set<Type> getAllInvokingClasses(Type clazz) {
		return classInvocationHierarchy.getAllConnectedNodes(clazz, Direction.UP);
	}

	/**
	 * These overloads derive classes from method edges, whereas the Type overloads read the class
	 * hierarchy.
	 */
	public Set<Type> getDirectInvokedClasses(Method method) {
		return collectClasses(getDirectInvokedMethods(method));
	}

	public Set<Type> getDirectInvokingClasses(Method method) {
		return collectClasses(getDirectInvokingMethods(method));
	}

	/**
	 * A class with no relevant methods gives a new empty set that is not stored.
	 */
	public Set<Method> getMethods(Type clazz) {

		return methodsByClass.containsKey(clazz) ? methodsByClass.get(clazz) : new HashSet<Method>();
	}

	public Type getClass(Method method) {
		return method.getParentType();
	}

	// Traversion

	/**
	 * Builds the bidirectional invocation hierarchy, starting from root methods
	 * and traversing down the call hierarchy.
	 */
	private void setUpInvocationHierarchy(Collection<? extends Method> rootMethods) {
		this.methodInvocationHierarchy = new BidirectionalTreeHierarchy<Method>();
		this.classInvocationHierarchy = new BidirectionalTreeHierarchy<Type>();

		setUpBidirectionalInvocationHierarchyWhileTraversingDownwards(rootMethods);
	}

	/**
	 * Builds the bidirectional hierarchy while traversing the methods down.
	 * 
	 * @param methods the methods to traverse (down!)
	 */
	private void setUpBidirectionalInvocationHierarchyWhileTraversingDownwards(
			Collection<? extends Method> methods) {

		// Roots rejected by the filters get no entries at all.
		for (Method method : methods) {
			// only traverse if we're not stuck in a loop or should traverse
			// elsewhere
			if (shouldTraverseDown(method)) {
				Type clazz = method.getParentType();

				// get all invoked methods
				Collection<Method> allCandidates = collectAllInvocationCandidatesRespectingFilters(method);

				// These are either the stored live sets or fresh ones. Either way they are written
				// back below.
				Set<Method> invokedMethods = getDirectInvokedMethods(method);
				// Keyed by class, so callees of every traversed method of the class accumulate
				// here.
				Set<Type> invokedClasses = getDirectInvokedClasses(clazz);

				// add each invocation candidate
				for (Method candidate : allCandidates) {
					Type candidateClazz = candidate.getParentType();

					invokedMethods.add(candidate);
					invokedClasses.add(candidateClazz);

					// set the invoking methods and classes of the candidates
					Set<Method> invokingMethods = getDirectInvokingMethods(candidate);
					Set<Type> invokingClasses = getDirectInvokingClasses(candidateClazz);

					invokingMethods.add(method);
					invokingClasses.add(clazz);

					methodInvocationHierarchy.setDirectConnectedNodes(candidate, Direction.UP,
							invokingMethods);
					classInvocationHierarchy.setDirectConnectedNodes(candidateClazz, Direction.UP,
							invokingClasses);
				}

				// set the invoked methods and classes
				methodInvocationHierarchy.setDirectConnectedNodes(method, Direction.DOWN,
						invokedMethods);
				classInvocationHierarchy.setDirectConnectedNodes(clazz, Direction.DOWN,
						invokedClasses);

				// traverse recursively
				setUpBidirectionalInvocationHierarchyWhileTraversingDownwards(allCandidates);
			}
		}
	}

	/**
	 * Returns all methods that are invoked by the method, irrespective of
	 * abstract classes or polymorphous method calls.
	 */
	private Set<Method> collectAllInvocationCandidatesRespectingFilters(Method method) {
		// The set drops duplicates when several invocations share a candidate. Filtered candidates
		// get no edges.
		Set<Method> candidates = new HashSet<Method>();
		for (Invocation invocation : method.getOutgoingInvocations()) {
			for (Method candidate : invocation.getCandidates()) {
				if (filtersAllow(candidate)) {
					candidates.add(candidate);
				}
			}
		}
		return candidates;
	}

	/**
	 * Maps the collected methods to their classes.
	 */
	private void mapClassesToMethods() {
		methodsByClass = new HashMap<Type, Set<Method>>();

		// Every candidate passed the filters and is traversed, so this covers all reached methods
		// except filtered roots.
		Set<Method> allRelevantMethods = new HashSet<Method>();
		for (Method method : methodInvocationHierarchy.keySet(Direction.DOWN)) {
			allRelevantMethods.add(method);
			allRelevantMethods.addAll(methodInvocationHierarchy.getDirectConnectedNodes(method,
					Direction.DOWN));
		}

		for (Method method : allRelevantMethods) {
			Type clazz = method.getParentType();

			Set<Method> invokedMethods = methodsByClass.containsKey(clazz) ? methodsByClass
					.get(clazz) : new HashSet<Method>();
			invokedMethods.add(method);

			methodsByClass.put(clazz, invokedMethods);
		}
	}

	// Filters

	/**
	 * Checks whether the method should be traversed down the call hierarchy.
	 * @return <code>true</code>, iif no loop is present and the filters allow it
	 */
	private boolean shouldTraverseDown(Method method) {

		if (!alreadyTraversedDown(method)) {
			if (filtersAllow(method)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether the method has already been collected.
	 */
	private boolean alreadyTraversedDown(Method method) {
		return methodInvocationHierarchy.containsKey(method, Direction.DOWN);
	}

	/**
	 * Checks whether the appropriate filters (exclusion/inclusion) allow the
	 * given method in the return value.
	 * @param method the method to check
	 * @return <code>false</code>, iif the method is excluded from any filter.
	 */
	private boolean filtersAllow(Method method) {

		// A null filter imposes no limit. A method passes only if the inclusion filter matches and
		// the exclusion filter does not.
		if (((inclusionFilter != null) && !inclusionFilter.matches(method))
				|| ((exclusionFilter != null) && exclusionFilter.matches(method)))
			return false;

		return true;
	}

	// Static helpers

	/**
	 * Maps the given methods to their respective classes. The resulting set is
	 * free of duplicates.
	 * @param methods the methods to collect the classes for
	 * @return the unique classes
	 */
	public static Set<Type> collectClasses(Collection<? extends Method> methods) {
		Set<Type> classes = new HashSet<Type>();
		for (Method method : methods) {
			classes.add(method.getParentType());
		}
		return classes;
	}

	/**
	 * Includes roots even when the filters rejected them, unlike getMethods.
	 */
	public Set<Method> getAllMethods() {
		Set<Method> all = new HashSet<Method>();

		for (Method root : getRootMethods()) {
			all.add(root);
			all.addAll(getAllInvokedMethods(root));
		}
		return all;
	}

	public Set<Type> getAllClasses() {
		return collectClasses(getAllMethods());
	}
}
