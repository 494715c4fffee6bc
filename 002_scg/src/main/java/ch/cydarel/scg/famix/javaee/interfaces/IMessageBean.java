/*
 * Message-bean subtype of IBean, named "MessageBean" in Fame; no members.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;

@FamePackage("JavaEE")
@FameDescription("MessageBean")
public interface IMessageBean extends IBean {
}
