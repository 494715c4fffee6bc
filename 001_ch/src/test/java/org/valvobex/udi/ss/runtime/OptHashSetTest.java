/*
 * Fills both set classes, each created with capacity 2, with 19 distinct class objects, far more
 * than they start with. Each first add must return true. A second pass then must return false from
 * add and true from contains, so elements placed before the table grew are still found.
 */
package org.valvobex.udi.ss.runtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class OptHashSetTest {

	private static final Class<?>[] TYPES = { String.class, Integer.class, Long.class, Short.class, Byte.class,
			Double.class, Float.class, Character.class, Boolean.class, Object.class, Number.class, Thread.class,
			StringBuilder.class, Math.class, System.class, Runtime.class, Class.class, Void.class, Enum.class };

	private static void addsEachTypeOnce(Set<Class<?>> set) {
		for (Class<?> type : TYPES) {
			assertTrue(set.add(type));
		}
		// the table has grown several times: every type must still be found
		for (Class<?> type : TYPES) {
			assertFalse(type.getName(), set.add(type));
			assertTrue(set.contains(type));
		}
	}

	@Test
	public void elementsAddedBeforeGrowingAreNotAddedAgain() {
		addsEachTypeOnce(new OptHashSet<Class<?>>(2));
		addsEachTypeOnce(new OptSynchHashSet<Class<?>>(2));
	}
}
