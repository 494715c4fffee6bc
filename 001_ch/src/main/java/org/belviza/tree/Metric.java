/*
 * Immutable, serializable pairing of a metric name with an int type code from the constants below;
 * toString renders the pair as "name: typename".
 */
package org.belviza.tree;

import java.io.Serializable;

public class Metric implements Serializable {

	static final long serialVersionUID=1;
	
	/**
	 * Type codes 0 to 6; the constructor does not check the range, so any other int reaches the
	 * default case of toString.
	 */
	public static final int INT=0;
	public static final int LONG=1;
	public static final int FLOAT=2;
	public static final int DOUBLE=3;
	public static final int OBJECT=4;
	public static final int CHAR=5;
	public static final int TYPES=6;
	
	private final String name;
	private final int type;
	
	public Metric(String name, int type) {
		this.name=name;
		this.type=type;
	}
	
	
	public int getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	public String toString() {
		String t;
		
		switch (type) {
			case INT: t="int"; break;
			case LONG: t="long"; break;
			case FLOAT: t="float"; break;
			case DOUBLE: t="double"; break;
			case OBJECT: t="Object"; break;
			case CHAR: t="char"; break;
			case TYPES: t="set of types"; break;
			// A code outside 0 to 6, e.g. 9, prints as "name: unknown type".
			default: t="unknown type";
		}
		
		return name+": "+t;
	}
	
}
