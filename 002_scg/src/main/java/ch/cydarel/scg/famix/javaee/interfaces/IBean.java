/*
 * Bean type in the JavaEE Fame package; adds nothing to IJavaEEClass.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;

@FamePackage("JavaEE")
@FameDescription("Bean")
public interface IBean extends IJavaEEClass {
}
