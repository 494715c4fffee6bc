package ch.cydarel.scg.famix.core.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;

/**
 * A relation between two named entities: the subclass and superclass of an inheritance, the sender and
 * (first) candidate of an invocation, the accessor and variable of an access.
 */
@FamePackage("FAMIX")
@FameDescription("Association")
public interface IAssociation extends ISourcedEntity {

	@FameProperty(name = "from")
	public INamedEntity getFrom();

	@FameProperty(name = "to")
	public INamedEntity getTo();
}
