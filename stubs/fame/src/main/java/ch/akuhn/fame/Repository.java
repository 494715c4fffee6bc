/* Stand-in for the FAME library (no registry serves it): only what this project calls, written from its callers. */
package ch.akuhn.fame;

import ch.akuhn.fame.fm3.MetaDescription;
import ch.akuhn.fame.fm3.PropertyDescription;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A model: elements described by a {@link MetaRepository}. The MSE export also holds every described
 * element reached through the properties of the added ones.
 */
public class Repository {

	private final MetaRepository metamodel;
	private final List<Object> elements = new ArrayList<Object>();

	public Repository(MetaRepository metamodel) {
		this.metamodel = metamodel;
	}

	public void addAll(Collection<?> some) {
		elements.addAll(some);
	}

	public String exportMSE() {
		StringBuilder out = new StringBuilder();
		exportMSE(out);
		return out.toString();
	}

	/**
	 * Writes <code>( (FAMIX.Class (id: 1) (name 'A') (container (ref: 2))) ... )</code>: one line per
	 * element, its non-derived properties sorted by name, empty and null values left out.
	 */
	public void exportMSE(Appendable out) {
		Map<Object, Integer> ids = new IdentityHashMap<Object, Integer>();
		List<Object> all = new ArrayList<Object>();
		Deque<Object> todo = new ArrayDeque<Object>(elements);
		while (!todo.isEmpty()) {
			Object element = todo.poll();
			if (ids.containsKey(element)) continue;
			MetaDescription description = metamodel.getDescription(element.getClass());
			if (description == null) continue;
			all.add(element);
			ids.put(element, all.size());
			for (PropertyDescription property : description.allAttributes())
				for (Object value : valuesOf(property, element))
					if (!isLiteral(value)) todo.add(value);
		}
		try {
			out.append("(");
			for (Object element : all) {
				MetaDescription description = metamodel.getDescription(element.getClass());
				out.append("\n\t(").append(description.getFullName()).append(" (id: " + ids.get(element) + ")");
				for (PropertyDescription property : description.allAttributes()) {
					if (property.isDerived()) continue;
					StringBuilder values = new StringBuilder();
					for (Object value : valuesOf(property, element)) {
						if (isLiteral(value)) values.append(" ").append(literal(value));
						else if (ids.containsKey(value)) values.append(" (ref: " + ids.get(value) + ")");
					}
					if (values.length() > 0) out.append(" (").append(property.getName()).append(values).append(")");
				}
				out.append(")");
			}
			out.append(")\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Collection<?> valuesOf(PropertyDescription property, Object element) {
		Object value = property.readUnsafe(element);
		if (value == null) return Collections.emptyList();
		if (property.isMultivalued() && value instanceof Collection) {
			List<Object> values = new ArrayList<Object>((Collection<?>) value);
			values.remove(null);
			return values;
		}
		return Collections.singletonList(value);
	}

	private static boolean isLiteral(Object value) {
		return value instanceof String || value instanceof Boolean || value instanceof Number;
	}

	private static String literal(Object value) {
		if (value instanceof Boolean || value instanceof Number) return value.toString();
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
