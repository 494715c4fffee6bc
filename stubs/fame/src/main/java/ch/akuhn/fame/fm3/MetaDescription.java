/* Stand-in for the FAME library (no registry serves it): only what this project calls, written from its callers. */
package ch.akuhn.fame.fm3;

import ch.akuhn.fame.FameDescription;
import ch.akuhn.fame.FamePackage;
import ch.akuhn.fame.FameProperty;
import ch.akuhn.fame.MetaRepository;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A metamodel class: the properties declared by one annotated Java type, and its superclasses (the
 * nearest annotated supertypes).
 */
@FamePackage("FM3")
@FameDescription("Class")
public class MetaDescription {

	public static final MetaDescription STRING = new MetaDescription(null, null, "FM3", "String");
	public static final MetaDescription BOOLEAN = new MetaDescription(null, null, "FM3", "Boolean");
	public static final MetaDescription NUMBER = new MetaDescription(null, null, "FM3", "Number");
	public static final MetaDescription OBJECT = new MetaDescription(null, null, "FM3", "Object");

	private final MetaRepository repository;
	private final Class<?> javaType;
	private final String packageName;
	private final String name;
	private final List<PropertyDescription> attributes = new ArrayList<PropertyDescription>();

	public MetaDescription(MetaRepository repository, Class<?> javaType, String packageName, String name) {
		this.repository = repository;
		this.javaType = javaType;
		this.packageName = packageName;
		this.name = name;
		if (javaType != null)
			for (Method getter : javaType.getDeclaredMethods())
				if (getter.isAnnotationPresent(FameProperty.class))
					attributes.add(new PropertyDescription(this, getter));
		attributes.sort(Comparator.comparing(PropertyDescription::getName));
	}

	@FameProperty(name = "name")
	public String getName() {
		return name;
	}

	@FameProperty(name = "package")
	public String getPackageName() {
		return packageName;
	}

	public String getFullName() {
		return packageName == null ? name : packageName + "." + name;
	}

	public Class<?> getJavaType() {
		return javaType;
	}

	public MetaRepository getRepository() {
		return repository;
	}

	@FameProperty(name = "superclass")
	public List<MetaDescription> getSuperclasses() {
		if (javaType == null) return Collections.emptyList();
		return repository.nearestDescribed(javaType);
	}

	/** The properties this class declares itself, sorted by name. */
	@FameProperty(name = "attributes", container = true)
	public List<PropertyDescription> getAttributes() {
		return attributes;
	}

	/** The properties of this class and of all its superclasses; a subclass's property hides a namesake. */
	public Collection<PropertyDescription> allAttributes() {
		Map<String, PropertyDescription> all = new LinkedHashMap<String, PropertyDescription>();
		collectAttributes(all);
		List<PropertyDescription> sorted = new ArrayList<PropertyDescription>(all.values());
		sorted.sort(Comparator.comparing(PropertyDescription::getName));
		return sorted;
	}

	private void collectAttributes(Map<String, PropertyDescription> all) {
		for (PropertyDescription each : getAttributes())
			all.putIfAbsent(each.getName(), each);
		for (MetaDescription sup : getSuperclasses())
			sup.collectAttributes(all);
	}

	public PropertyDescription attributeNamed(String attributeName) {
		for (PropertyDescription each : allAttributes())
			if (each.getName().equals(attributeName)) return each;
		return null;
	}
}
