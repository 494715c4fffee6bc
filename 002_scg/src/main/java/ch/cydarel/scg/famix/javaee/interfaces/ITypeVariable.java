/*
 * Type variable of a generic JavaEE entity, registered in Fame as "ParameterType", with its upper
 * bounds and its declaring entity.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;
import ch.cydarel.scg.famix.core.interfaces.IType;

import java.util.List;

@FamePackage("JavaEE")
@FameDescription("ParameterType")
public interface ITypeVariable extends IType {

	/**
	 * Not a container here, unlike upperBounds in ITypeArgument.
	 */
	@FameProperty(name = "upperBounds")
	public List<? extends IType> getUpperBounds();

	@FameProperty(name = "genericEntity", opposite = "typeParameters")
	public IJavaEEParameterizableEntitiy getGenericEntity();
}
