/*
 * Checks that copyWith on a wrapped three-word array gives four elements and copyWithout removing
 * "qux" gives two.
 */
package ch.cydarel.scg.util;

import org.junit.Assert;
import org.junit.Test;

public class ArrayTest {
	@Test
	public void arrayCopyWith() {
		String[] words = new String[] { "foo", "qux", "bar" };

		String[] extendedWords = Extension.$(words).copyWith("biz");
		String[] reducedWords = Extension.$(words).copyWithout("qux");

		Assert.assertEquals(4, extendedWords.length);
		Assert.assertEquals(2, reducedWords.length);
	}
}
