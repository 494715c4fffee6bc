/*
 * Keyed object store partitioned by type: each class key in a MapOfObjectGroups owns an
 * ObjectGroup of guid-to-object entries, and a separate set records the guids that add has used.
 * Objects enter through add(type, guid, obj), which files them under the class passed in, not
 * under the object's runtime class, and fills both structures. Exact lookups consult one group.
 * Subtype-aware lookups walk the registered classes and test each one against the requested type
 * with isAssignableFrom. getGroup hands out a fresh empty group for unknown types, so read paths
 * get a group instead of null.
 */
package ch.cydarel.scg.vera.model.javaTHM;

import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.model.IModelRepository;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ModelRepositoryTHM<K, S> 
	implements IModelRepository<K, S>{
	
	private final MapOfObjectGroups<K, S> objectGroups;
	/**
	 * Guids used by add across all types; keeps keys unique between groups and makes
	 * contains(guid) a single set lookup.
	 */
	private Set<K> reservedKeys = new HashSet<K>();
	
  public ModelRepositoryTHM() {
    objectGroups = new MapOfObjectGroups<K, S>();
  }
  
  @Override
	public boolean containsAnyExact(Class<? extends S> type) {
    return objectGroups.containsAny(type);
  }

  
  @Override
  public boolean containsAny(Class<? extends S> type) {
  	for(Class<? extends S> cl : objectGroups.typeSet()) {
  		if(type.isAssignableFrom(cl) && containsAnyExact(cl)) {
  			return true;
  		}
  	}
  	return false;
  }
  
  
  public boolean containsExact(Class<? extends S> type, K guid) {
  	if(containsAnyExact(type) && objectGroups.get(type).isReserved(guid)){
  		return true;
  	}
  	return false;
  }
  
  public boolean contains(Class<? extends S> type, K guid) {
  	// True when the group of type or of one of its subtypes holds guid.
  	for(Class<? extends S> cl : objectGroups.typeSet()) {
  		if(type.isAssignableFrom(cl) && containsExact(cl, guid)) {
  			return true;
  		}
  	}
  	return false;
  }
  
  @Override
  public boolean contains(K guid) {
  	return reservedKeys.contains(guid);
  }
  
  @Override
  public void add(K guid, S obj) {
  	throw new UnsupportedOperationException("not yet implemented");
  }

  public <E extends S, T extends E> void add(Class<E> type, K guid, T obj) {
  	if(obj == null) {
  		throw new IllegalArgumentException("obj must not be null");
  	}
  	// The exact-type check runs first, so a clash within the same type gets the more specific
  	// message; the global set then catches a guid reused under any other type.
  	if(containsExact(type, guid)) {
  		throw new IllegalArgumentException("The passed guid is already used for another " + type.getSimpleName() + " (namely " + getExact(type, guid) + ")");
  	}
  	if(isReserved(guid)) {
  		throw new IllegalArgumentException("The passed guid is already used for another entitiy (which is not a " + type.getSimpleName() + "; namely " + get(guid) + ")");
  	}
  	
  	// For a new type getGroup returns a fresh group, which objectGroups.put below registers; for a
  	// known type it returns the stored group, so that put stores it again.
  	ObjectGroup<K, E> objectGroup = getGroup(type);
  	
  	objectGroup.put(guid, type.cast(obj));
  	objectGroups.put(type, objectGroup);
  	reservedKeys.add(guid);
  }
  
  @Override
  public <E extends S> E getExact(Class<? extends E> type, K guid) {
  	if(!containsExact(type, guid)) {
  		throw new IllegalArgumentException("No such " + type.getSimpleName() + " (guid unknown)");
  	}
  	
  	return getGroup(type).get(guid);
  }
  
  @Override
  @SuppressWarnings("unchecked")
	public <E extends S> E get(Class<? extends E> type, K guid) {
  	for(Class<? extends S> cl : objectGroups.typeSet()) {
  		// Returns from the first registered group, in HashMap key order, whose class is assignable
  		// to type and which holds guid.
  		if(type.isAssignableFrom(cl) && getGroup(cl).isReserved(guid)) {
  			return (E)getGroup(cl).get(guid);
  		}
  	}
  	throw new IllegalArgumentException("No such " + type.getSimpleName() + " (guid unknown)");
  }
  
  @Override
  public S get(K guid) {
  	for(Class<? extends S> cl : objectGroups.typeSet()) {
  		if(getGroup(cl).isReserved(guid)) {
  			return getGroup(cl).get(guid);
  		}
  	}
  	throw new IllegalArgumentException("No such object (guid unknown)");
  }
  
  
  public <E extends S> ObjectGroup<K, E> getGroup(Class<E> type) {
  	if(containsAnyExact(type)) {
  		return objectGroups.get(type);
  	}
  	else {
  		// The new empty group is not registered, so adding to it directly changes nothing in the
  		// repository.
  		return ObjectGroup.<K, E>emptyGroup(type);
  	}
  }
  
  @Override
  public Collection<S> getAll() {
  	throw new UnsupportedOperationException("not yet implemented");
  }

  @Override
  public <E extends S> Collection<E> getAllExact(Class<E> type) {
  	return getGroup(type).asList();
  }

  @Override
  public <E extends S> Collection<E> getAll(Class<E> type) {
  	// Results are gathered in a HashSet, so their order is unspecified and objects that are equal
  	// by equals appear only once.
  	Collection<E> objects = new HashSet<E>();
  	for(Class<? extends S> cl : objectGroups.typeSet()) {
  		if(type.isAssignableFrom(cl)){
  			@SuppressWarnings("unchecked")
  			Class<? extends E> clE = (Class<? extends E>)cl;
  			Collection<? extends E> objs = getAllExact(clE);
  			objects.addAll(objs);
  		}
  	}
  	return objects;
  }
  
  @Override
  public <E extends S> Collection<E> getAllExact(Class<E> type, CollectionFilter<? super E> filter) {
  	// filter builds a copy group, so the stored group is left untouched.
  	return getGroup(type).filter(filter).asList();
  }


  @Override
  public <E extends S> Collection<E> getAll(Class<E> type, CollectionFilter<? super E> filter) {
  	Collection<E> objects = new HashSet<E>();
  	for(Class<? extends S> cl : objectGroups.typeSet()) {
  		if(type.isAssignableFrom(cl)){
  			@SuppressWarnings("unchecked")
  			Class<? extends E> clE = (Class<? extends E>)cl;
  			Collection<? extends E> objs = getAllExact(clE, filter);
  			objects.addAll(objs);
  		}
  	}
  	return objects;
  }

  public Set<Class<? extends S>> typeSet() {
  	return objectGroups.typeSet();
  }
  
  private boolean isReserved(K guid) {
  	return reservedKeys.contains(guid);
  }
  
  @Override
  public String exportMSE()  {
    return Vera.getDefault().getFameModel(this).exportMSE();
  }

  @Override
  public void exportMSE(Appendable stream)  {
    Vera.getDefault().getFameModel(this).exportMSE(stream);
  }
	
}
