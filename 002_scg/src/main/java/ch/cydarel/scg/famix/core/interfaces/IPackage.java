/*
 * Fame description of a package: its parent package and the derived set of classes, the opposite
 * of each class's container.
 */
package ch.cydarel.scg.famix.core.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;

import java.util.Set;

@FamePackage("FAMIX")
@FameDescription("Package")
public interface IPackage extends INamedEntity {

	@FameProperty(name = "parentPackage")
	public IPackage getParentPackage();

	@FameProperty(name = "types", opposite = "container", derived = true)
	public Set<? extends IClass> getTypes();
}
