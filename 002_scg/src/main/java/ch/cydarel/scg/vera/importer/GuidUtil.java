/*
 * Derives the repository key for each kind of JDT binding, and for a Java element by first
 * resolving it to a binding. Binding keys are used as they are, except that every unnamed package
 * shares DEFAULT_PACKAGE_GUID.
 */
package ch.cydarel.scg.vera.importer;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

public final class GuidUtil {
	/**
	 * Contains no slash, so packageWithNameFrom leaves it unchanged and can compare its dotted
	 * name to it.
	 */
	public static final String DEFAULT_PACKAGE_GUID = "<default package>";

	public static String guidFor(ITypeBinding binding) {
		return binding.getKey();
	}

	public static String guidFor(IPackageBinding binding) {
		if (binding.isUnnamed()) {
			return DEFAULT_PACKAGE_GUID;
		}

		return binding.getKey();
	}

	public static String guidFor(IMethodBinding binding) {
		return binding.getKey();
	}

	public static String guidFor(IVariableBinding attributeBinding) {
		return attributeBinding.getKey();
	}

	/**
	 * Resolves the element through a parser set to the element's project and the JLS3 level; index
	 * 0 is the binding for the single element passed. A null binding makes the private overload
	 * throw IllegalArgumentException.
	 */
	public static String guidFor(IJavaElement javaElement) {
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setProject(javaElement.getJavaProject());
		IBinding binding = parser.createBindings(new IJavaElement[]{ javaElement }, null)[0];

		return guidFor(binding);
	}

	/**
	 * Routes to the typed overloads so that unnamed packages still get the shared default key; any
	 * other binding kind falls back to its raw key.
	 */
	private static String guidFor(IBinding binding) {
		if (binding == null) throw new IllegalArgumentException("binding must not be null.");

		if (binding instanceof ITypeBinding)
			return guidFor((ITypeBinding) binding);
		if (binding instanceof IPackageBinding)
			return guidFor((IPackageBinding) binding);
		if (binding instanceof IMethodBinding)
			return guidFor((IMethodBinding) binding);
		if (binding instanceof IVariableBinding)
			return guidFor((IVariableBinding) binding);

		// TODO generic method binding

		return binding.getKey();
	}
}
