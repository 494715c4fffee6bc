package ch.cydarel.scg.famix.core.entities;

import ch.cydarel.scg.famix.core.interfaces.IAssociation;

/**
 * A method reading or writing a variable.
 */
public class Access extends SourcedEntity implements IAssociation {

	private Method accessor = null;
	private StructuralEntity variable = null;
	private boolean isWrite = false;

	protected Access() { /* for Fame */ }

	/**
	 * @return a new access, added to the accessor's accesses
	 */
	public static Access with(Method accessor, StructuralEntity variable) {
		Access access = new Access();
		access.accessor = accessor;
		access.variable = variable;
		accessor.getAccesses().add(access);
		return access;
	}

	public void setIsWrite(boolean isWrite) {
		this.isWrite = isWrite;
	}

	@Override
	public Method getFrom() {
		return accessor;
	}

	@Override
	public StructuralEntity getTo() {
		return variable;
	}
}
