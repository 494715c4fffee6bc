/*
 * Deprecated Fame type that links a list of argument types to one IJavaEEClass.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;
import ch.cydarel.scg.famix.core.interfaces.IType;

import java.util.List;

@FamePackage("JavaEE")
@FameDescription("ParameterizedType")
@Deprecated
public interface IParameterizedType extends IType {

	/**
	 * Unlike the properties in ITypeArgument, declares no opposite or container flag.
	 */
	@FameProperty(name = "arguments")
	public List<? extends IType> getArguments();

	@FameProperty(name = "parameterizableClass")
	public IJavaEEClass getParameterizableClass();
}
