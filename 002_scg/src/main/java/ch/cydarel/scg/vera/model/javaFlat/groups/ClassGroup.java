/*
 * Typed ObjectGroup list of FAMIX Class entities; its public no-argument constructor lets the
 * inherited filter create empty subsets of this same type.
 */
package ch.cydarel.scg.vera.model.javaFlat.groups;

import ch.cydarel.scg.vera.model.javaFlat.ObjectGroup;

import java.util.Collection;

public class ClassGroup 
  extends ObjectGroup<ch.cydarel.scg.famix.core.entities.Class, ClassGroup> {
  
  private static final long serialVersionUID = 1L;

  
  public ClassGroup() {
    // empty
  }
  
  public ClassGroup(Collection<? extends ch.cydarel.scg.famix.core.entities.Class> c) {
    super(c);
  }
  
}
