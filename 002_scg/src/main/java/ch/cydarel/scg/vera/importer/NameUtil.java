/*
 * Builds display names for type bindings. Array names add "[]" to the name of the component,
 * anonymous types are numbered from a counter, and generic declarations get their type parameters
 * appended in angle brackets.
 */
package ch.cydarel.scg.vera.importer;

import ch.cydarel.scg.vera.util.Separator;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public final class NameUtil {
	/**
	 * Static and never reset, so the first anonymous type named is "anonymous0", the next
	 * "anonymous1", and numbering continues across imports in the same process.
	 */
	private static int uniqueNumber = 0;

	public static String nameFor(ITypeBinding binding) {
		String name;

		// Recurses on the component, so a two-dimensional int array gives "int" + "[]" + "[]" =
		// "int[][]".
		if (binding.isArray())
			name = nameFor(binding.getComponentType())+"[]";
		else if (binding.isAnonymous())
			name = "anonymous"+(uniqueNumber++);
		else if (binding.isCapture())
			name = binding.toString();
		else if (binding.isParameterizedType())
			name = binding.getName();
		else
			name = binding.getName();

		ITypeBinding[] params = binding.getTypeParameters();

		if (params.length > 0) {
			Separator comma = new Separator(", ");

			name += "<";

			for (ITypeBinding param : params) {
				String p = param.toString();

				// drop the first and last character of the parameter's string form
				p = p.substring(1, p.length()-1);

				name += comma + p;
			}

			name += ">";
		}

		assert name != null && ! name.isEmpty();

		return name;
	}

	/**
	 * Bindings other than types use their plain JDT name.
	 */
	public static String nameFor(IBinding binding) {
		return binding.getName();
	}

}
