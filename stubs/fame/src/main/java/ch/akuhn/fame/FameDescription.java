/* Stand-in for the FAME library (no registry serves it): only what this project calls, written from its callers. */
package ch.akuhn.fame;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type as a metamodel class with the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FameDescription {
	String value();
}
