/* Stand-in for the FAME library (no registry serves it): only what this project calls, written from its callers. */
package ch.akuhn.fame;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter as a property of its type's metamodel class. Derived properties are read (browsing,
 * reaching elements) but not written to MSE.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FameProperty {
	/** The property name; empty means the getter's name. */
	String name() default "";

	String opposite() default "";

	boolean container() default false;

	boolean derived() default false;
}
