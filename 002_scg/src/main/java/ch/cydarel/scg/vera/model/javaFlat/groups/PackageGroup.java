/*
 * Typed ObjectGroup list of FAMIX Package entities; its public no-argument constructor lets the
 * inherited filter create empty subsets of this same type.
 */
package ch.cydarel.scg.vera.model.javaFlat.groups;

import ch.cydarel.scg.vera.model.javaFlat.ObjectGroup;

import java.util.Collection;

public class PackageGroup 
  extends ObjectGroup<ch.cydarel.scg.famix.core.entities.Package, PackageGroup> {
  
  private static final long serialVersionUID = 1L;

  
  public PackageGroup() {
    // empty
  }
  
  public PackageGroup(Collection<? extends ch.cydarel.scg.famix.core.entities.Package> c) {
    super(c);
  }
  
}
