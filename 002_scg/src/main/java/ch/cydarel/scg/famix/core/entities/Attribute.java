package ch.cydarel.scg.famix.core.entities;

public class Attribute extends StructuralEntity {

	private Type parentType = null;

	protected Attribute() { /* for Fame */ }

	public Attribute(String guid) {
		super(guid);
	}

	/**
	 * Also adds this attribute to the parent type's attributes.
	 */
	public void setParentType(Type parentType) {
		this.parentType = parentType;
		parentType.getAttributes().add(this);
	}

	@Override
	public ContainerEntity belongsTo() {
		return parentType;
	}
}
