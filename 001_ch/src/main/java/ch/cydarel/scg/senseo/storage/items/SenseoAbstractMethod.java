package ch.cydarel.scg.senseo.storage.items;

/**
 * Reads the parts of a method signature of the form
 * <code>[returnType ][package.Class.]name(Param1, Param2)</code>.
 */
public abstract class SenseoAbstractMethod {

	/**
	 * @return the return type before the first space, e.g. "int" for "int a.B.m(String)", or null
	 *         when no space comes before the parameters
	 */
	public static String getReturnValueFromSignature(String signature) {
		int space = signature.indexOf(' ');
		int parameters = signature.indexOf('(');
		if (space < 0 || (parameters >= 0 && space > parameters)) {
			return null;
		}
		return signature.substring(0, space);
	}

	/**
	 * @return the name with its parameters, without return type and class, e.g. "m(String, int)"
	 *         for "void a.B.m(String, int)"
	 */
	public static String getNameFromSignature(String signature) {
		int parameters = signature.indexOf('(');
		String name = parameters < 0 ? signature : signature.substring(0, parameters);
		name = name.substring(name.lastIndexOf(' ') + 1);
		name = name.substring(name.lastIndexOf('.') + 1);
		return parameters < 0 ? name : name + signature.substring(parameters);
	}
}
