package ch.cydarel.scg.famix.core.entities;

import ch.cydarel.scg.famix.core.interfaces.IMethod;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Method extends ContainerEntity implements IMethod {

	private Type parentType = null;
	private boolean hasClassScope = false;
	private Type declaredReturnType = null;
	private final List<Parameter> parameters = new ArrayList<Parameter>();
	private final Set<Invocation> outgoingInvocations = new LinkedHashSet<Invocation>();
	private final Set<Invocation> incomingInvocations = new LinkedHashSet<Invocation>();
	private final Set<Access> accesses = new LinkedHashSet<Access>();

	protected Method() { /* for Fame */ }

	public Method(String guid) {
		super(guid);
	}

	@Override
	public Type getParentType() {
		return parentType;
	}

	/**
	 * Also adds this method to the parent type's methods.
	 */
	public void setParentType(Type parentType) {
		this.parentType = parentType;
		parentType.getMethods().add(this);
	}

	@Override
	public ContainerEntity belongsTo() {
		return parentType;
	}

	@Override
	public boolean getHasClassScope() {
		return hasClassScope;
	}

	public void setHasClassScope(boolean hasClassScope) {
		this.hasClassScope = hasClassScope;
	}

	@Override
	public Type getDeclaredReturnType() {
		return declaredReturnType;
	}

	public void setDeclaredReturnType(Type declaredReturnType) {
		this.declaredReturnType = declaredReturnType;
	}

	/** The live list in declaration order, kept by {@link Parameter#setParentBehaviouralEntity(Method)}. */
	@Override
	public List<Parameter> getParameters() {
		return parameters;
	}

	/** The live set, kept by {@link Invocation#setSender(Method)}. */
	@Override
	public Set<Invocation> getOutgoingInvocations() {
		return outgoingInvocations;
	}

	/** The live set, kept by {@link Invocation#addCandidate(Method)}. */
	@Override
	public Set<Invocation> getIncomingInvocations() {
		return incomingInvocations;
	}

	/** The live set, kept by {@link Access#with(Method, StructuralEntity)}. */
	@Override
	public Set<Access> getAccesses() {
		return accesses;
	}
}
