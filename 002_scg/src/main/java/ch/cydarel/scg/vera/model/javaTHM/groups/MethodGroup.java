/*
 * Specializes ObjectGroup with String and FAMIX Method type arguments, adding no members.
 */
package ch.cydarel.scg.vera.model.javaTHM.groups;

import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.vera.model.javaTHM.ObjectGroup;

public class MethodGroup extends ObjectGroup<String, Method> {

}
