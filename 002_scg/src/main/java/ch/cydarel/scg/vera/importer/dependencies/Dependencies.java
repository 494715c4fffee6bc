package ch.cydarel.scg.vera.importer.dependencies;

import java.util.HashSet;
import java.util.Set;

/**
 * Class for managing a number of dependencies.
 *
 * @param <T> class to manage
 */
class Dependencies<T> {
	Set<Dependency<T>> dependencies = new HashSet<Dependency<T>>();
	
	public void add(Dependency<T> dependency) {
		// A dependency already present is ignored without any cycle check.
		if (dependencies.contains(dependency)) 
			return;
		
		// Rejects the edge when it points to its own source or its source is already reachable
		// from its target; with a->b and b->c present, adding c->a throws.
		if (dependency.from.equals(dependency.to) || collectTransitiveDependencies(dependency.to).contains(dependency.from)) 
			throw new CycleException(dependency);
		
		dependencies.add(dependency);
	}

	private Set<T> collectTransitiveDependencies(T start) {
		return collectTransitiveDependenciesRec(start, new HashSet<T>());
	}

	/**
	 * The result doubles as the visited set: recursion stops at items already collected, so the
	 * walk ends.
	 */
	private Set<T> collectTransitiveDependenciesRec(T from, HashSet<T> result) {
		for (T dependsOn : allFrom(from)) 
			if (result.add(dependsOn)) 
				collectTransitiveDependenciesRec(dependsOn, result);
		return result;
	}
		
	
	/**
	 * Returns the live set, not a copy.
	 */
	public Set<Dependency<T>> all() {
		return dependencies;
	}

	/**
	 * Scans every dependency on each call.
	 */
	public Set<T> allFrom(T source) {
		Set<T> targets = new HashSet<T>();
		for (Dependency<T> dependency : dependencies) 
			if (source.equals(dependency.from))
				targets.add(dependency.to);
		return targets;
	}

	public Set<T> allTo(T target) {
		Set<T> sources = new HashSet<T>();
		for (Dependency<T> dependency : dependencies) 
			if (target.equals(dependency.to))
				sources.add(dependency.from);
		return sources;
	}
	
}
