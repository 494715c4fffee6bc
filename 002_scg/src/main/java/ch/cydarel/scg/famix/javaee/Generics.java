package ch.cydarel.scg.famix.javaee;

import ch.cydarel.scg.famix.javaee.entities.TypeArgument;
import ch.cydarel.scg.famix.javaee.entities.TypeVariable;

import java.util.LinkedList;

/**
 * Provide support for making code elements parameterizable.
 * 
 * A typical usage looks like this:
 * <pre>public class EJB3Class {
 *     private Generics generics = new Generics(this);  // must be done first so that the getters below run on the correct (initialized) instances 
 *     public List<TypeVariable> getTypeParameters() { return generics.allParameters(); }
 *     public void addTypeParameter(TypeVariable param) { generics.addParameter(param); }
 *     public boolean isGeneric() { return generics.isGeneric(); }
 *     ...
 * }</pre>
 *
 */
public class Generics {
	
	/**
	 * These lists are handed out directly by allParameters/allArguments. Generics never adds to
	 * them itself: TypeVariable and TypeArgument setters add and remove entries through the owning
	 * entity's getters.
	 */
	private LinkedList<TypeVariable> typeParameters = new LinkedList<TypeVariable>();
    private LinkedList<TypeArgument> typeArguments = new LinkedList<TypeArgument>();
	private final IParameterizableEntity genericEntity;
    
	public Generics(IParameterizableEntity classOrMethod) {
		this.genericEntity = classOrMethod;
	}
	
	public LinkedList<TypeVariable> allParameters() {
		return typeParameters;
	}

	public void addParameter(TypeVariable param) {
		assert param != null;
		param.setGenericEntity(genericEntity);  // do this first, it may cause abort with assertion, and we don't want to pollute typeParameters
		// setGenericEntity has already appended param through getTypeParameters(), so it must be
		// present now. Adding it here too would list it twice.
		assert typeParameters.contains(param);
	}

	public LinkedList<TypeArgument> allArguments() {
		return typeArguments;
	}

	public void addArgument(TypeArgument arg) {
	    // Same pattern as addParameter: arg is detached from any previous entity and appended to
	    // typeArguments. A null arg throws NullPointerException here.
	    arg.setParameterizedEntity(genericEntity);
	    assert typeArguments.contains(arg);
    }

	public boolean isGeneric() {
		return !typeParameters.isEmpty();
	}
	
	public boolean isInvocation() {
	    return !typeArguments.isEmpty();
	}

}
