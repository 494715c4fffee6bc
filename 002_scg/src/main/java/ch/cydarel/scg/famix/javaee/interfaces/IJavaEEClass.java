/*
 * Describes a class in the JavaEE Fame package, combining IClass with the type parameters and
 * arguments of IJavaEEParameterizableEntitiy, plus anonymous and enum flags.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;
import ch.cydarel.scg.famix.core.interfaces.IClass;

@FamePackage("JavaEE")
@FameDescription("JavaEEClass")
public interface IJavaEEClass extends IClass, IJavaEEParameterizableEntitiy {

	@FameProperty(name = "isAnonymous")
	public Boolean isAnonymous();

	@FameProperty(name = "isEnum")
	public Boolean isEnum();
}
