/*
 * Small static helpers for lists and arrays, used to save boilerplate.
 */
package ch.cydarel.scg.senseo.utils;

import java.util.List;

public class ListUtil {
	public static <T> T last(List<T> l) {
		// An empty list gives null rather than an exception.
		return (l.size() < 1 ? null : l.get(l.size() - 1));
	}
	
	public static boolean isInList(int index, int[] list) {
		for (int listItem : list) {
			if (index == listItem)
				return true;
		}
		return false;
	}
	
	public static <T> T[] array(T... arr) {
		return arr;
	}
}
