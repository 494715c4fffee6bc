package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.cydarel.scg.famix.core.interfaces.IMethod;

/**
 * Represents an initializer block as a method.
 */
@FamePackage("JavaEE")
@FameDescription("InitializerBlock")
public interface IInitializerBlock extends IMethod {

}
