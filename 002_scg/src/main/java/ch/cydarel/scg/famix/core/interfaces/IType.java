/*
 * Fame description of a type: its methods, paired with each method's `parentType`, and its
 * attributes. Both are marked as container, so the type owns them.
 */
package ch.cydarel.scg.famix.core.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;

import java.util.Collection;
import java.util.Set;

@FamePackage("FAMIX")
@FameDescription("Type")
public interface IType extends INamedEntity {

	@FameProperty(name = "methods", opposite = "parentType", container = true, derived = true)
	public Set<? extends IMethod> getMethods();

	@FameProperty(name = "attributes", container = true)
	public Collection<? extends INamedEntity> getAttributes();
}
