/*
 * Registers the core FAMIX interfaces with a Fame meta repository, from the root sourced entity
 * down to classes, methods, packages, associations and invocations. Their annotations give the
 * package, names and properties.
 */
package ch.cydarel.scg.famix.core;

import ch.akuhn.fame.MetaRepository;
import ch.cydarel.scg.famix.core.interfaces.IAssociation;
import ch.cydarel.scg.famix.core.interfaces.IClass;
import ch.cydarel.scg.famix.core.interfaces.IInvocation;
import ch.cydarel.scg.famix.core.interfaces.IMethod;
import ch.cydarel.scg.famix.core.interfaces.INamedEntity;
import ch.cydarel.scg.famix.core.interfaces.IPackage;
import ch.cydarel.scg.famix.core.interfaces.ISourcedEntity;
import ch.cydarel.scg.famix.core.interfaces.IType;

/**
 * The core FAMIX 3.0 elements.
 */
public class FAMIX30MetaModel {

	/**
	 * Only the interfaces listed here become part of the core metamodel.
	 */
	public static void importInto(MetaRepository metamodel) {
		metamodel.with(ISourcedEntity.class);
		metamodel.with(INamedEntity.class);
		metamodel.with(IType.class);
		metamodel.with(IClass.class);
		metamodel.with(IMethod.class);
		metamodel.with(IPackage.class);
		metamodel.with(IAssociation.class);
		metamodel.with(IInvocation.class);
	}
}
