/*
 * Builds delimited strings: a Separator's toString returns an empty string on its first call and
 * its separator after that, so join puts the separator between elements and never in front of the
 * first.
 */
package ch.cydarel.scg.vera.util;

public class Separator {
	private final String sepp;
	private boolean firstUse = true;
	
	public Separator(String sepp) {
		super();
		this.sepp = sepp;
	}

	@Override
	public String toString() {
		if (firstUse) {
			firstUse = false;
			return "";
		}
		return sepp;
	}
	
	/**
	 * For example, join(", ", [a, b]) returns "a, b", and an empty iterable returns "".
	 */
	public static String join(String separator, Iterable<?> elements) {
		Separator sepp = new Separator(separator);
		String result = "";
		for (Object elem : elements)
			result += sepp.toString() + elem.toString();
		return result;
	}
	
	public static <T> String join(String separator, Iterable<T> elements, Printer<T> elementPrinter) {
		Separator sepp = new Separator(separator);
		String result = "";
		for (T elem : elements)
			result += sepp.toString() + elementPrinter.print(elem);
		return result;
	}
	
	public interface Printer<T> {
		String print(T element);
	}
}
