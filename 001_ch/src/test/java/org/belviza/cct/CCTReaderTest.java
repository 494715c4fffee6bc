/*
 * Checks CCTReader against trees written by CCTStreamClient. It verifies the node fields it
 * rebuilds, and that a path it cannot read gives null with the path reported on standard error.
 */
package org.belviza.cct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CCTReaderTest {

	/**
	 * main allocates 2 objects of 64 bytes in total and calls Cart.total 3 times with an int and a
	 * String.
	 */
	static final String TREE = "void demo.Main.main(java.lang.String[]) 1 2 64 - java.lang.String[] -\n"
			+ "  int demo.shop.Cart.total(int,java.lang.String) 3 0 0 demo.shop.Cart int,java.lang.String java.lang.Integer\n";

	@Test
	public void readsTheTreeOfAFile() throws Exception {
		String file = CCTStreamClient.write(TREE).getPath();
		// main must run on the file without throwing.
		CCTReader.main(new String[] { file });
		CCT cct = CCTReader.readCCT(file);

		// The root is the client's empty start node, so main is its first child.
		Node main = cct.getRoot().getChildren().get(0);
		Node total = main.getChildren().get(0);
		assertEquals("void demo.Main.main(java.lang.String[])", main.getFullSignature());
		assertEquals("int demo.shop.Cart.total(int,java.lang.String)", total.getFullSignature());
		assertEquals("demo.shop.Cart", total.getType());
		assertEquals(3, total.getInvocations());
		assertEquals(64, main.getObjectSize());
		assertArrayEquals(new String[] { "int", "java.lang.String" }, total.getArguments());
		assertArrayEquals(new String[] { "java.lang.Integer" }, total.getReturnTypes());
		// main's receiver list is written as - in the tree text and comes back as <static>.
		assertArrayEquals(new String[] { "<static>" }, main.getReceivers());
	}

	@Test
	public void aFileThatIsNoCCTGivesNullAndSaysWhy() throws Exception {
		ByteArrayOutputStream told = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// Standard error is captured here and restored in finally, so a failing assertion cannot
		// leave it redirected.
		System.setErr(new PrintStream(told, true));
		try {
			assertNull(CCTReader.readCCT("/nonexistent/cct.ser"));
		} finally {
			System.setErr(err);
		}
		assertTrue(told.toString(), told.toString().contains("/nonexistent/cct.ser"));
	}
}
