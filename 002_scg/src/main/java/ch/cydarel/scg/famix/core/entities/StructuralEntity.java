package ch.cydarel.scg.famix.core.entities;

/**
 * A variable: an attribute or a parameter.
 */
public class StructuralEntity extends NamedEntity {

	private Type declaredType = null;

	protected StructuralEntity() { /* for Fame */ }

	public StructuralEntity(String guid) {
		super(guid);
	}

	public Type getDeclaredType() {
		return declaredType;
	}

	public void setDeclaredType(Type declaredType) {
		this.declaredType = declaredType;
	}
}
