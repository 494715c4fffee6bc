/*
 * Overloads of $ wrap an array, iterable, list or any other object in a new extension wrapper that
 * holds it.
 */
package ch.cydarel.scg.util;

import java.util.List;

public class Extension {
	public static final <T> ArrayExtensions<T> $(final T[] self) {
		return new ArrayExtensions<T>(self);
	}
	public static final <T> IterableExtensions<Iterable<T>, T> $(final Iterable<T> self) {
		return new IterableExtensions<Iterable<T>, T>(self);
	}
	/**
	 * Java picks this overload over the Iterable one for any List argument.
	 */
	public static final <T> ListExtensions<List<T>, T> $(final List<T> self) {
		return new ListExtensions<List<T>, T>(self);
	}
	public static final ObjectExtensions<Object> $(final Object self) {
		return new ObjectExtensions<Object>(self);
	}
}
