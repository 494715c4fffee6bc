/*
 * Session-bean subtype of IBean; its stateful and stateless queries carry no Fame property
 * annotation.
 */
package ch.cydarel.scg.famix.javaee.interfaces;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;

@FamePackage("JavaEE")
@FameDescription("SessionBean")
public interface ISessionBean extends IBean {
	boolean isStateful();

	boolean isStateless();
}
