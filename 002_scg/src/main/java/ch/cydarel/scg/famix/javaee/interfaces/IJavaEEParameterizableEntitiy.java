/*
 * Declares the type parameters and type arguments that JavaEE classes and methods share in the
 * Fame metamodel.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;

import java.util.List;

@FamePackage("JavaEE")
@FameDescription("Parameterizable")
public interface IJavaEEParameterizableEntitiy {

	/**
	 * Opposite of genericEntity in ITypeVariable, so the link can be followed from either end.
	 */
	@FameProperty(name = "typeParameters", opposite = "genericEntity", container = true, derived = true)
	public List<? extends ITypeVariable> getTypeParameters();

	/**
	 * Opposite of parameterizedEntity in ITypeArgument.
	 */
	@FameProperty(name = "typeArguments", opposite = "parameterizedEntity", container = true, derived = true)
	public List<? extends ITypeArgument> getTypeArguments();
}
