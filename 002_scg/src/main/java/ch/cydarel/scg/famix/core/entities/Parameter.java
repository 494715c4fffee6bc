package ch.cydarel.scg.famix.core.entities;

public class Parameter extends StructuralEntity {

	private Method parentBehaviouralEntity = null;

	protected Parameter() { /* for Fame */ }

	public Parameter(String guid) {
		super(guid);
	}

	/**
	 * Appends this parameter to the method's parameters, after leaving its old method's.
	 */
	public void setParentBehaviouralEntity(Method method) {
		if (parentBehaviouralEntity == method) return;
		if (parentBehaviouralEntity != null) parentBehaviouralEntity.getParameters().remove(this);
		parentBehaviouralEntity = method;
		if (method != null) method.getParameters().add(this);
	}

	@Override
	public ContainerEntity belongsTo() {
		return parentBehaviouralEntity;
	}
}
