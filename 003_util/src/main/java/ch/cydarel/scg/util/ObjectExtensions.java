/*
 * Base of the extension classes; it keeps the wrapped value as self for subclasses.
 */
package ch.cydarel.scg.util;

public class ObjectExtensions<T> {
	protected final T self;

	public ObjectExtensions(T self) {
		this.self = self;
	}
}
