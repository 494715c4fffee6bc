package ch.cydarel.scg.vera.model.javaFlat;

import ch.cydarel.scg.vera.model.CollectionFilter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * O is the concrete subclass itself, so filter returns the caller's own group type. Every subclass
 * needs an accessible no-arg constructor because create instantiates it reflectively.
 */
public abstract class ObjectGroup<E, O extends ObjectGroup<E, O>> extends ArrayList<E> {
  
  private static final long serialVersionUID = 1L;
  
  protected ObjectGroup() {
    // empty
  }
  
  protected ObjectGroup(Collection<? extends E> c) {
    super(c);
  }
  
  @SuppressWarnings("unchecked")
  public O filter(CollectionFilter<? super E> filter) {
    if(filter == null) {
      throw new IllegalArgumentException("filter must not be null.");
    }
    // getClass() is the runtime subclass, so a filtered ClassGroup is again a ClassGroup.
    O subset = create((Class<O>) getClass());
    for(E obj : this) {
      if(filter.matches(obj)) {
        subset.add(obj);
      }
    }
    return subset;
  }
  
  // creates an empty group of the concrete subclass via its public no-arg constructor
  private static <E, O extends ObjectGroup<E, O>> O create(Class<O> type) {
    try {
      return type.newInstance();
    } catch (InstantiationException e) {
      // used only to the children's advantage, should never happen
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      // used only to the children's advantage, should never happen
      throw new RuntimeException(e);
    }
  }
  
}
