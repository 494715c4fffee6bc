/* Stand-in for the FAME library (no registry serves it): only what this project calls, written from its callers. */
package ch.akuhn.fame;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the metamodel package of an annotated type, e.g. "FAMIX" in "FAMIX.Class".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FamePackage {
	String value();
}
