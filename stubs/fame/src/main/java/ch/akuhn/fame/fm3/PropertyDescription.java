/* Stand-in for the FAME library (no registry serves it): only what this project calls, written from its callers. */
package ch.akuhn.fame.fm3;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * A property of a metamodel class, read through its annotated getter.
 */
@FamePackage("FM3")
@FameDescription("Property")
public class PropertyDescription {

	private final MetaDescription owner;
	private final Method getter;
	private final FameProperty annotation;

	public PropertyDescription(MetaDescription owner, Method getter) {
		this.owner = owner;
		this.getter = getter;
		this.annotation = getter.getAnnotation(FameProperty.class);
	}

	@FameProperty(name = "name")
	public String getName() {
		return annotation.name().isEmpty() ? getter.getName() : annotation.name();
	}

	@FameProperty(name = "type")
	public MetaDescription getType() {
		return owner.getRepository().typeOf(getter);
	}

	@FameProperty(name = "multivalued")
	public boolean isMultivalued() {
		return Collection.class.isAssignableFrom(getter.getReturnType());
	}

	@FameProperty(name = "container")
	public boolean isContainer() {
		return annotation.container();
	}

	@FameProperty(name = "derived")
	public boolean isDerived() {
		return annotation.derived();
	}

	@FameProperty(name = "opposite")
	public PropertyDescription getOpposite() {
		if (annotation.opposite().isEmpty()) return null;
		return getType().attributeNamed(annotation.opposite());
	}

	/** Calls the getter on the element; what the getter throws is thrown unchanged. */
	public Object readUnsafe(Object element) {
		try {
			return getter.invoke(element);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new IllegalStateException(e.getCause());
		}
	}
}
