/*
 * An array type keeps its component type and matches "C[]" by recursing on "C", e.g. "int[][]" →
 * "int[]" → "int".
 */
package ch.cydarel.scg.famix.core.entities;

public class ArrayType extends Type {

	private Type componentType = null;

	protected ArrayType() { /* for Fame */ }

	public ArrayType(String guid) {
		super(guid);
	}

	public void setComponentType(Type componentType) {
		this.componentType = componentType;
	}

	/**
	 * Matches "C[]" where the component type matches "C".
	 */
	@Override
	public boolean isAssignmentCompatible(String canonicalName) {
		// `componentType` must be set before this runs.
		return canonicalName.endsWith("[]")
				&& componentType.isAssignmentCompatible(canonicalName.substring(0, canonicalName.length() - 2));
	}
}
