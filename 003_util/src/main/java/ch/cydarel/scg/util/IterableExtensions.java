/*
 * Extensions for any Iterable, adding no members beyond ObjectExtensions.
 */
package ch.cydarel.scg.util;

public class IterableExtensions<S extends Iterable<T>, T> extends ObjectExtensions<S> {
	public IterableExtensions(S self) {
		super(self);
	}
}
