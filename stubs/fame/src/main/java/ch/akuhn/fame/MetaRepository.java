/* Stand-in for the FAME library (no registry serves it): only what this project calls, written from its callers. */
package ch.akuhn.fame;

import ch.akuhn.fame.fm3.MetaDescription;
import ch.akuhn.fame.fm3.PropertyDescription;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A metamodel: one {@link MetaDescription} per Java type annotated with {@link FameDescription}.
 */
public class MetaRepository {

	/** The metamodel of the descriptions themselves, used to export a metamodel as MSE. */
	private static final MetaRepository FM3 = new MetaRepository().with(MetaDescription.class).with(PropertyDescription.class);

	private final Map<Class<?>, MetaDescription> descriptions = new LinkedHashMap<Class<?>, MetaDescription>();

	/**
	 * Registers the type if it is annotated, and the annotated types among its supertypes. The order of
	 * registration does not matter.
	 */
	public MetaRepository with(Class<?> type) {
		if (descriptions.containsKey(type)) return this;
		FameDescription description = type.getAnnotation(FameDescription.class);
		if (description != null) {
			FamePackage pack = type.getAnnotation(FamePackage.class);
			descriptions.put(type, new MetaDescription(this, type, pack == null ? null : pack.value(), description.value()));
		}
		for (Class<?> sup : supertypesOf(type))
			with(sup);
		return this;
	}

	/**
	 * @return the description of the type, or else the most specific description among its supertypes;
	 *         null if none is registered
	 */
	public MetaDescription getDescription(Class<?> type) {
		if (descriptions.containsKey(type)) return descriptions.get(type);
		return mostSpecific(nearestDescribed(type));
	}

	/** Writes this metamodel as MSE, its classes as FM3.Class and their properties as FM3.Property. */
	public void exportMSE(Appendable out) {
		Repository meta = new Repository(FM3);
		meta.addAll(descriptions.values());
		meta.exportMSE(out);
	}

	/** The descriptions of the nearest annotated supertypes of the type. */
	public List<MetaDescription> nearestDescribed(Class<?> type) {
		List<MetaDescription> found = new ArrayList<MetaDescription>();
		for (Class<?> sup : supertypesOf(type)) {
			List<MetaDescription> some = descriptions.containsKey(sup) ? List.of(descriptions.get(sup)) : nearestDescribed(sup);
			for (MetaDescription each : some)
				if (!found.contains(each)) found.add(each);
		}
		return found;
	}

	/** The type of a property's values: a registered description or one of the primitives. */
	public MetaDescription typeOf(Method getter) {
		Type type = getter.getGenericReturnType();
		if (Collection.class.isAssignableFrom(getter.getReturnType()) && type instanceof ParameterizedType)
			type = ((ParameterizedType) type).getActualTypeArguments()[0];
		if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
		if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
		Class<?> c = type instanceof Class ? (Class<?>) type : Object.class;
		if (c == String.class) return MetaDescription.STRING;
		if (c == Boolean.class || c == boolean.class) return MetaDescription.BOOLEAN;
		if (Number.class.isAssignableFrom(c) || c.isPrimitive()) return MetaDescription.NUMBER;
		MetaDescription described = getDescription(c);
		return described == null ? MetaDescription.OBJECT : described;
	}

	private static MetaDescription mostSpecific(List<MetaDescription> candidates) {
		for (MetaDescription each : candidates) {
			boolean specific = true;
			for (MetaDescription other : candidates)
				if (other != each && each.getJavaType().isAssignableFrom(other.getJavaType())) specific = false;
			if (specific) return each;
		}
		return null;
	}

	private static List<Class<?>> supertypesOf(Class<?> type) {
		List<Class<?>> sups = new ArrayList<Class<?>>();
		if (type.getSuperclass() != null) sups.add(type.getSuperclass());
		sups.addAll(List.of(type.getInterfaces()));
		return sups;
	}
}
