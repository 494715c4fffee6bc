/*
 * A type with nothing beyond `Type`: matched by full name only.
 */
package ch.cydarel.scg.famix.core.entities;

public class PrimitiveType extends Type {

	protected PrimitiveType() { /* for Fame */ }

	public PrimitiveType(String guid) {
		super(guid);
	}
}
