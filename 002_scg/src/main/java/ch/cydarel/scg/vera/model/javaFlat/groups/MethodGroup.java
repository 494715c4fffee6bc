/*
 * Typed ObjectGroup list of FAMIX Method entities; its public no-argument constructor lets the
 * inherited filter create empty subsets of this same type.
 */
package ch.cydarel.scg.vera.model.javaFlat.groups;

import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.vera.model.javaFlat.ObjectGroup;

import java.util.Collection;

public class MethodGroup 
  extends ObjectGroup<Method, MethodGroup> {
  
  private static final long serialVersionUID = 1L;

  
  public MethodGroup() {
    // empty
  }
  
  public MethodGroup(Collection<? extends Method> c) {
    super(c);
  }
  
}
