/*
 * Describes one type argument of a parameterizable JavaEE entity: the parameter it fills, its
 * bounds, and whether it is a wildcard or a capture.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;
import ch.cydarel.scg.famix.core.interfaces.ISourcedEntity;
import ch.cydarel.scg.famix.core.interfaces.IType;

import java.util.List;

@FamePackage("JavaEE")
@FameDescription("TypeArgument")
public interface ITypeArgument extends ISourcedEntity {

	/**
	 * Back end of the typeArguments link declared in IJavaEEParameterizableEntitiy.
	 */
	@FameProperty(name = "parameterizedEntity", opposite = "typeArguments")
	public IJavaEEParameterizableEntitiy getParameterizedEntity();

	/**
	 * The Fame name correspondingParameter differs from the Java method name.
	 */
	@FameProperty(name = "correspondingParameter")
	public ITypeVariable getCorrespondingTypeParameter();

	/**
	 * Several upper bounds, owned as a container, but only a single lower bound.
	 */
	@FameProperty(name = "upperBounds", container = true)
	public List<? extends IType> getUpperBounds();

	@FameProperty(name = "lowerBound")
	public IType getLowerBound();

	@FameProperty(name = "isWildcard")
	public Boolean isWildcard();

	@FameProperty(name = "isCapture")
	public Boolean isCapture();
}
