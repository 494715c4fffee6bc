/*
 * Fame description of a named entity: a name, a boxed stub flag and a derived `belongsTo` that
 * implementations take from their own parent field.
 */
package ch.cydarel.scg.famix.core.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;

@FamePackage("FAMIX")
@FameDescription("NamedEntity")
public interface INamedEntity extends ISourcedEntity {

	@FameProperty(name = "name")
	public String getName();

	@FameProperty(name = "isStub")
	public Boolean isStub();

	/**
	 * The entity this one is declared in, or null.
	 */
	@FameProperty(name = "belongsTo", derived = true)
	public INamedEntity belongsTo();
}
