package ch.cydarel.scg.famix.core.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;

/**
 * An entity that may stand for an element of the source code.
 */
@FamePackage("FAMIX")
@FameDescription("SourcedEntity")
public interface ISourcedEntity {
}
