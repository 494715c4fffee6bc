/*
 * Holds a set of items and directed dependencies between them, and yields them as successive
 * layers for execution. Dependencies should only name items already added.
 */
package ch.cydarel.scg.vera.importer.dependencies;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DependencyCollection<T> {
	
	final Set<T> items;
	final Dependencies<T> dependencies;

	public DependencyCollection() {
		items = new HashSet<T>();
		dependencies = new Dependencies<T>();
	}
	
	public void add(T importer) {
		items.add(importer);
	}
	
	void add(T... importers) {
		items.addAll(Arrays.asList(importers));
	}
	
	public void addAll(Collection<? extends T> importers) {
		items.addAll(importers);
	}
	
	/**
	 * A duplicate edge is ignored. A self-edge, or an edge whose source is reachable from its
	 * target, throws CycleException.
	 */
	public void addDependency(T from, T to) {
		assert(items.contains(from));
		assert(items.contains(to));
		dependencies.add(new Dependency<T>(from, to));
	}

	/**
	 * Each call builds a new layering from the current items and edges.
	 */
	public Iterable<Set<T>> getExecutionOrder() {
		return new ExecutionOrder<T>(items, dependencies).create();
	}
}
