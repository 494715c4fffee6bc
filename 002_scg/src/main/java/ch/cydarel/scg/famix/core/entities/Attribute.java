package ch.cydarel.scg.famix.core.entities;

public class Attribute extends StructuralEntity {

	private Type parentType = null;

	protected Attribute() { /* for Fame */ }

	public Attribute(String guid) {
		super(guid);
	}

	/**
	 * Moves this attribute from its old parent type's attributes to the new one's.
	 */
	public void setParentType(Type parentType) {
		if (this.parentType == parentType) return;
		if (this.parentType != null) this.parentType.getAttributes().remove(this);
		this.parentType = parentType;
		if (parentType != null) parentType.getAttributes().add(this);
	}

	@Override
	public ContainerEntity belongsTo() {
		return parentType;
	}
}
