/*
 * Wraps a Hashtable from guid to object and exposes it as an Iterable over the stored objects,
 * forming one typed cell of MapOfObjectGroups. Hashtable rejects null keys and values with
 * NullPointerException even when assertions are disabled. asList and getAllGUIDs return live views
 * of the table, and iteration follows Hashtable order.
 */
package ch.cydarel.scg.vera.model.javaTHM;

import ch.cydarel.scg.vera.model.CollectionFilter;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class ObjectGroup<K, T> implements Iterable<T>{
	// its the basic-"field" in the 2-dim-hash-map
	// just a hashtable with an iterable type
	
	private final Hashtable<K, T> map;
	
	public ObjectGroup() {
		this.map = new Hashtable<K, T>();
	}
	
	public boolean put(K guid, T entity) {
		assert guid != null;
		assert entity != null;
		T oldVal = map.put(guid, entity);
		return (oldVal == null); // true if nothing was stored under guid before
	}
	
	public <T2 extends T> void putAll(ObjectGroup<K, T2> other) {
		for(K guid : other.getAllGUIDs()) {
			// Copies entry by entry, so entries of other overwrite entries here that have equal
			// guids.
			this.put(guid, other.get(guid));
		}
	}
		
	public boolean isReserved(K guid){
		return map.containsKey(guid);
	}
	
	public T get(K guid) {
		return map.get(guid);
	}
	
	public Set<K> getAllGUIDs() {
		return map.keySet();
	}
	
	public Collection<T> asList(){
		return map.values();
	}
	
	public boolean isEmpty() {
		return map.isEmpty();
	}
	
	public static <K, E> ObjectGroup<K, E> emptyGroup(Class<E> type) {
		return new ObjectGroup<K, E>();
	}
	
	public ObjectGroup<K, T> filter(CollectionFilter<? super T> filter) {
	  if(filter == null) {
	    throw new IllegalArgumentException("filter must not be null.");
	  }
	  // The copy shares the entity objects but has its own table, so later puts on either group do
	  // not affect the other.
	  ObjectGroup<K, T> copy = new ObjectGroup<K, T>();
	  for(K guid : this.getAllGUIDs()) {
	  	T entity = this.get(guid);
	    if(filter.matches(entity)) {
	      copy.put(guid, entity);
	    }
	  }
	  return copy;
	}
	
	@Override
	public Iterator<T> iterator() {
		return map.values().iterator();
	}
	
	@Override
	public String toString() {
		return map.values().toString();
	}

}
