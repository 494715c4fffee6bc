/*
 * Wraps a String in the object extension wrapper, adding no methods of its own.
 */
package ch.cydarel.scg.util;

public class StringExtensions extends ObjectExtensions<String> {
	public StringExtensions(String self) {
		super(self);
	}
}
