/*
 * Fame description of an invocation: an association whose candidate methods are the opposite of
 * each method's `incomingInvocations`.
 */
package ch.cydarel.scg.famix.core.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;

import java.util.Collection;

@FamePackage("FAMIX")
@FameDescription("Invocation")
public interface IInvocation extends IAssociation {

	/**
	 * The methods this invocation may run.
	 */
	@FameProperty(name = "candidates", opposite = "incomingInvocations")
	public Collection<? extends IMethod> getCandidates();
}
