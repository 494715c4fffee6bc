package ch.cydarel.scg.famix.core.entities;

public class Parameter extends StructuralEntity {

	private Method parentBehaviouralEntity = null;

	protected Parameter() { /* for Fame */ }

	public Parameter(String guid) {
		super(guid);
	}

	/**
	 * Also appends this parameter to the method's parameters.
	 */
	public void setParentBehaviouralEntity(Method method) {
		parentBehaviouralEntity = method;
		method.getParameters().add(this);
	}

	@Override
	public ContainerEntity belongsTo() {
		return parentBehaviouralEntity;
	}
}
