package ch.cydarel.scg.famix.core.entities;

import ch.cydarel.scg.famix.core.interfaces.IType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Type extends ContainerEntity implements IType {

	private final Set<Method> methods = new LinkedHashSet<Method>();
	private final List<Attribute> attributes = new ArrayList<Attribute>();

	protected Type() { /* for Fame */ }

	public Type(String guid) {
		super(guid);
	}

	/**
	 * The live set, kept by {@link Method#setParentType(Type)}.
	 */
	@Override
	public Set<Method> getMethods() {
		return methods;
	}

	/**
	 * The live list, kept by {@link Attribute#setParentType(Type)}.
	 */
	@Override
	public Collection<Attribute> getAttributes() {
		return attributes;
	}

	/**
	 * Whether a value of this type can be assigned to a variable of the type with the given canonical
	 * name (e.g. "int", "java.lang.String", "int[]").
	 */
	public boolean isAssignmentCompatible(String canonicalName) {
		return canonicalName.equals(getFullName());
	}
}
