/*
 * Generic keyed object store backed by one HashMap from key to object, with lookup by key and
 * queries by runtime type. Every type query scans all stored values. The plain variants accept
 * instances of the given class or any subclass through isAssignableFrom, while the Exact variants
 * accept only objects whose runtime class equals the given class. add refuses null keys, null
 * objects and reused keys, so each stored entry has a unique non-null key and a non-null value.
 * Results follow HashMap iteration order, which is unspecified, and MSE export is delegated to the
 * model that Vera's default instance returns for this repository.
 */
package ch.cydarel.scg.vera.model.javaFlat;

import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.model.IModelRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ModelRepositoryFlat<K, S> implements IModelRepository<K, S> {
  
  @Override
  public boolean contains(K guid) {
    return repo.containsKey(guid);
  }
  
  @Override
  public boolean containsAny(Class<? extends S> type) {
    // Linear scan that returns on the first instance of type or of a subtype, so an empty
    // repository yields false.
    for(S obj : repo.values()) {
      if(type.isAssignableFrom(obj.getClass())) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public boolean containsAnyExact(Class<? extends S> type) {
    for(S obj : repo.values()) {
      if(type.equals(obj.getClass())) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public void add(K guid, S obj) {
    if(guid == null) {
      throw new NullPointerException("guid must not be null");
    }
    if(obj == null) {
      throw new NullPointerException("obj must not be null");
    }
    // A reused key is rejected rather than overwritten, so the first object added under a key
    // stays; the message names the simple class of the object already stored.
    if(repo.containsKey(guid)) {
      throw new IllegalArgumentException("The guid " + guid + " is already used (for a " + repo.get(guid).getClass().getSimpleName() + ").");
    }
    
    repo.put(guid, obj);
  }
  
  @Override
  public S get(K guid) {
    if(guid == null) {
      throw new NullPointerException("guid must not be null");
    }
    if(!repo.containsKey(guid)) {
      throw new IllegalArgumentException("Unknown guid " + guid);
    }
    return repo.get(guid);
  }
  
  @Override
  public <E extends S> E get(Class<? extends E> type, K guid) 
    throws ClassCastException {
    if(guid == null) {
      throw new NullPointerException("guid must not be null");
    }
    if(!repo.containsKey(guid)) {
      throw new IllegalArgumentException("Unknown guid " + guid);
    }
    // Class.cast throws ClassCastException when the stored object is not an instance of type;
    // instances of subclasses pass.
    return type.cast(repo.get(guid));
  }
  

  @Override
  public <E extends S> E getExact(Class<? extends E> type, K guid) 
    throws ClassCastException {
    if(guid == null) {
      throw new NullPointerException("guid must not be null");
    }
    if(!repo.containsKey(guid)) {
      throw new IllegalArgumentException("Unknown guid " + guid);
    }
    S obj = repo.get(guid);
    // Compares classes exactly: if the key holds an instance of a subclass of Method and Method is
    // asked for, this throws, although get(Method.class, guid) would return the object.
    if(!obj.getClass().equals(type)) {
      throw new ClassCastException(guid + " is of type " + obj.getClass().getSimpleName() + ", expected " + type.getSimpleName());
    }
    return type.cast(obj);
  }
  
  @Override
  public Collection<S> getAll() {
    // Returns the HashMap's live values view rather than a copy, so objects added later show up in
    // it.
    return repo.values();
  }
  
  @Override
  public <E extends S> Collection<E> getAll(Class<E> type) {
    if(type == null) {
      throw new NullPointerException("type must not be null");
    }
    ArrayList<E> objects = new ArrayList<E>();
    for(S obj : repo.values()) {
      if(type.isAssignableFrom(obj.getClass())) {
        objects.add(type.cast(obj));
      }
    }
    return objects;
  }
  
  @Override
  public <E extends S> Collection<E> getAllExact(Class<E> type) {
    if(type == null) {
      throw new NullPointerException("type must not be null");
    }
    ArrayList<E> objects = new ArrayList<E>();
    for(S obj : repo.values()) {
      if(type.equals(obj.getClass())) {
        objects.add(type.cast(obj));
      }
    }
    return objects;
  }
  
  @Override
  public <E extends S> Collection<E> getAll(Class<E> type, CollectionFilter<? super E> filter) {
    if(type == null) {
      throw new NullPointerException("type must not be null");
    }
    ArrayList<E> objects = new ArrayList<E>();
    for(S obj : repo.values()) {
      if(type.isAssignableFrom(obj.getClass())) {
        E objE = type.cast(obj);
        // The filter only sees objects that already passed the type test, so it never receives
        // objects of other classes.
        if(filter.matches(objE)) {
          objects.add(objE);
        }
      }
    }
    return objects;
  }
  
  @Override
  public <E extends S> Collection<E> getAllExact(Class<E> type, CollectionFilter<? super E> filter) {
    if(type == null) {
      throw new NullPointerException("type must not be null");
    }
    ArrayList<E> objects = new ArrayList<E>();
    for(S obj : repo.values()) {
      if(type.equals(obj.getClass())) {
        E objE = type.cast(obj);
        if(filter.matches(objE)) {
          objects.add(objE);
        }
      }
    }
    return objects;
  }
  
  @Override
  public String exportMSE() {
    return Vera.getDefault().getFameModel(this).exportMSE();
  }
  
  @Override
  public void exportMSE(Appendable stream) {
    Vera.getDefault().getFameModel(this).exportMSE(stream);
  }
  

  
  /**
   * The single backing store used by every method, keyed by guid.
   */
  private HashMap<K, S> repo = new HashMap<K, S>();
  
}
