/*
 * Entity-bean subtype of IBean, named "EntityBean" in Fame; no members.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;

@FamePackage("JavaEE")
@FameDescription("EntityBean")
public interface IEntityBean extends IBean {

}
