/*
 * Describes a method in the JavaEE Fame package: an IMethod with type parameters and arguments,
 * and a transaction attribute exposed under the Fame name transactionAttribute.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;
import ch.cydarel.scg.famix.core.interfaces.IMethod;

import java.util.Arrays;
import java.util.Collection;

@FamePackage("JavaEE")
@FameDescription("JavaEEMethod")
public interface IJavaEEMethod extends IMethod, IJavaEEParameterizableEntitiy {
	/**
	 * Six names in a fixed-size list from Arrays.asList, so add or remove throws.
	 */
	public final static Collection<String> TA_NAMES = Arrays.asList("NotSupported", "Supports", "Required",
			"RequiresNew", "Mandatory", "Never");

	@FameProperty(name = "transactionAttribute")
	public String getTransaction();
}
