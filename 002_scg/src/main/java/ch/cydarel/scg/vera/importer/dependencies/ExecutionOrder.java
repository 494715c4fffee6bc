package ch.cydarel.scg.vera.importer.dependencies;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Class for calculating the execution order from a set of dependencies.
 * Items are batched into layers; each item is placed one layer after
 * the highest layer of the items it depends on.
 * <p>
 * The calculation is done lazily, on the first call of {@link #create()}.
 * 
 * @param <T> class of the items to batch
 */
class ExecutionOrder<T> {
	
	private final Set<T> items;
	private final Dependencies<T> dependencies;
	private final Map<T, Integer> itemIndices = new HashMap<T, Integer>();
	private final SortedMap<Integer, Set<T>> itemLayers = new TreeMap<Integer, Set<T>>();
	private boolean alreadyCreated = false; 
	
	
	public ExecutionOrder(Set<T> items, Dependencies<T> dependencies) {
		this.items = items;
		this.dependencies = dependencies;
	}

	
	/**
	 * Computed once per instance; later changes to the items or dependencies do not affect an
	 * instance that has already run.
	 */
	public synchronized Iterable<Set<T>> create() {
		if (!alreadyCreated) {
			
			for (Dependency<T> dependency : dependencies.all()) {
				assert items.contains(dependency.from) : "Missing importer " + dependency.from;
				assert items.contains(dependency.to) :   "Missing importer " + dependency.to;
				assert !dependency.from.equals(dependency.to);
			}
			
			for (T importer : items)
				add(importer);
			
			alreadyCreated = true;
		}
		
		// The TreeMap yields layers in ascending index order, and layer 0 holds the items that
		// depend on nothing.
		return itemLayers.values();
	}
	
	
	/**
	 * Memoized depth-first walk. Its index is 0 without dependencies, otherwise one more than the
	 * highest index it depends on. With a->b and b->c, the indices are c=0, b=1 and a=2.
	 */
	private int add(T item) {
		if (itemIndices.containsKey(item)) 
			return itemIndices.get(item);
		
		int maxIndex = -1;
		for (T requirements : dependencies.allFrom(item)) {
			int depIndex = add(requirements);
			if (depIndex > maxIndex)
				maxIndex = depIndex;
		}
		
		int myIndex = maxIndex + 1;
		
		Set<T> layer;
		if (itemLayers.containsKey(myIndex))
			layer = itemLayers.get(myIndex);
		else 
			layer = new HashSet<T>();
		
		// The memo check above places each item in exactly one layer.
		assert !layer.contains(item);
		layer.add(item);
		itemLayers.put(myIndex, layer);
		itemIndices.put(item, myIndex);
		
		return myIndex;
	}
	
	int numberOfLayers() {
		assert alreadyCreated;
		// Indices run from 0 with no gaps, because an item at n depends on one at n-1. With no
		// items, lastKey throws NoSuchElementException.
		return itemLayers.lastKey() + 1;
	}

}
