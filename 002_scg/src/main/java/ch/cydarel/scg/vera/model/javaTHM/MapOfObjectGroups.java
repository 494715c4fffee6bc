/*
 * Maps each class to the ObjectGroup that holds the objects filed under that exact class, and
 * forms the per-type layer that ModelRepositoryTHM builds on. The unchecked cast in get relies on
 * put pairing each class key only with a group of that element type.
 */
package ch.cydarel.scg.vera.model.javaTHM;

import java.util.HashMap;
import java.util.Set;

public class MapOfObjectGroups<K, S> {
	// type-hash-map of object-group-hashtables
	
  HashMap<Class<? extends S>, ObjectGroup<K, ? extends S>> map = new HashMap<Class<? extends S>, ObjectGroup<K, ? extends S>>(); 
  
  public Set<Class<? extends S>> typeSet() {
  	return map.keySet();
  }
  
  @SuppressWarnings("unchecked")
	public <E extends S> ObjectGroup<K, E> get(Class<E> type) {
  	return (ObjectGroup<K, E>)map.get(type);
  }
  
  public <E extends S> boolean containsAny(Class<E> type) {
  	assert type != null;
  	return (map.containsKey(type)  && !map.get(type).isEmpty());
  }
  
  public <E extends S> void put(Class<E> type, ObjectGroup<K, E> group) {
  	assert type != null;
  	assert group != null;
  	map.put(type, group);
  }
  
  public <E extends S> void add(Class<E> type, ObjectGroup<K, E> group) {
	// An existing non-empty group takes in the new entries, replacing entries with equal guids;
	// when the group is absent or empty, the passed group object itself is stored.
	if(containsAny(type)) {
		ObjectGroup<K, E> tmp = this.get(type);
		tmp.putAll(group);
		this.put(type, tmp);
	}
	else{
		this.put(type, group);
	}
  }
  
  @Override
  public String toString() {
  	String str = "Map {";
  	
  	for(Class<? extends S> type : map.keySet()) {
  		str += "\n  " + type.getSimpleName() + " => " + get(type).toString();
  	}
  	
  	str += "\n}";
  	
  	return str;
  }
  
}
