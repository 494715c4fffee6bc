/*
 * Extensions for lists, adding no members beyond IterableExtensions.
 */
package ch.cydarel.scg.util;

import java.util.List;

public class ListExtensions<S extends List<T>, T> extends IterableExtensions<S, T> {
	public ListExtensions(S self) {
		super(self);
	}
}
