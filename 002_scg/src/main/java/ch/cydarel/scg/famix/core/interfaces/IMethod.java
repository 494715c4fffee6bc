/*
 * Fame description of a method: its parent type, parameters, return type and class scope. It also
 * has derived invocation and access sets, each the opposite end of a property on the association,
 * so they follow the associations and are not set directly.
 */
package ch.cydarel.scg.famix.core.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;

import java.util.List;
import java.util.Set;

@FamePackage("FAMIX")
@FameDescription("Method")
public interface IMethod extends INamedEntity {

	@FameProperty(name = "parentType", opposite = "methods")
	public IType getParentType();

	/**
	 * Marked as container, so the method owns its parameters; unlike `parentType` it has no
	 * opposite.
	 */
	@FameProperty(name = "parameters", container = true)
	public List<? extends INamedEntity> getParameters();

	@FameProperty(name = "declaredReturnType")
	public IType getDeclaredReturnType();

	@FameProperty(name = "hasClassScope")
	public boolean getHasClassScope();

	@FameProperty(name = "outgoingInvocations", opposite = "from", derived = true)
	public Set<? extends IInvocation> getOutgoingInvocations();

	@FameProperty(name = "incomingInvocations", opposite = "candidates", derived = true)
	public Set<? extends IInvocation> getIncomingInvocations();

	@FameProperty(name = "accesses", opposite = "from", derived = true)
	public Set<? extends IAssociation> getAccesses();
}
