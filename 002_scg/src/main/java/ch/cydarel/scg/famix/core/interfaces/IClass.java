package ch.cydarel.scg.famix.core.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;

import java.util.Set;

@FamePackage("FAMIX")
@FameDescription("Class")
public interface IClass extends IType {

	@FameProperty(name = "isInterface")
	public boolean isInterface();

	/**
	 * The package, class or method this class is declared in.
	 */
	@FameProperty(name = "container", opposite = "types")
	public INamedEntity getContainer();

	/**
	 * Opposite of from in the inheritances: the links to this class's direct supertypes.
	 */
	@FameProperty(name = "superInheritances", opposite = "from", derived = true)
	public Set<? extends IAssociation> getSuperInheritances();

	@FameProperty(name = "subInheritances", opposite = "to", derived = true)
	public Set<? extends IAssociation> getSubInheritances();
}
