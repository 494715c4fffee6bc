package ch.cydarel.scg.util;

import java.util.Arrays;
import java.util.Objects;

public class ArrayExtensions<T> extends ObjectExtensions<T[]> {
	public ArrayExtensions(T[] self) {
		super(self);
	}

	/** A copy of the array with the element appended. */
	public T[] copyWith(T element) {
		T[] copy = Arrays.copyOf(self, self.length + 1);
		copy[self.length] = element;
		return copy;
	}

	/** A copy of the array without the elements equal to the given one. */
	public T[] copyWithout(T element) {
		return Arrays.stream(self).filter(each -> !Objects.equals(each, element))
				.toArray(length -> Arrays.copyOf(self, length));
	}
}
