/*
 * Specializes ObjectGroup with String and FAMIX Class entity type arguments, adding no members.
 */
package ch.cydarel.scg.vera.model.javaTHM.groups;

import ch.cydarel.scg.vera.model.javaTHM.ObjectGroup;

public class ClassGroup extends ObjectGroup<String, ch.cydarel.scg.famix.core.entities.Class> {

}
