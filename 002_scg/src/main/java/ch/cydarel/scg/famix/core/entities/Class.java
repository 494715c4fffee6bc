package ch.cydarel.scg.famix.core.entities;

import ch.cydarel.scg.famix.core.interfaces.IClass;

import java.util.LinkedHashSet;
import java.util.Set;

public class Class extends Type implements IClass {

	private ContainerEntity container = null;
	private boolean isInterface = false;
	private final Set<Inheritance> superInheritances = new LinkedHashSet<Inheritance>();
	private final Set<Inheritance> subInheritances = new LinkedHashSet<Inheritance>();

	protected Class() { /* for Fame */ }

	public Class(String guid) {
		super(guid);
	}

	@Override
	public ContainerEntity getContainer() {
		return container;
	}

	/**
	 * Also adds this class to the container's types.
	 */
	public void setContainer(ContainerEntity container) {
		this.container = container;
		container.getTypes().add(this);
	}

	@Override
	public ContainerEntity belongsTo() {
		return container;
	}

	@Override
	public boolean isInterface() {
		return isInterface;
	}

	public void setIsInterface(boolean isInterface) {
		this.isInterface = isInterface;
	}

	/**
	 * The Java name, e.g. "java.util.Map.Entry".
	 */
	public String getCanonicalName() {
		return getFullName();
	}

	/** The live set, kept by {@link Inheritance#with(Class, Class)}. */
	@Override
	public Set<Inheritance> getSuperInheritances() {
		return superInheritances;
	}

	/** The live set, kept by {@link Inheritance#with(Class, Class)}. */
	@Override
	public Set<Inheritance> getSubInheritances() {
		return subInheritances;
	}

	/**
	 * @return a new set of the classes and interfaces this one extends or implements directly
	 */
	public Set<Class> directSupertypes() {
		Set<Class> supertypes = new LinkedHashSet<Class>();
		for (Inheritance each : superInheritances)
			supertypes.add(each.getSuperclass());
		return supertypes;
	}

	/**
	 * True for this class and for each of its supertypes.
	 */
	@Override
	public boolean isAssignmentCompatible(String canonicalName) {
		if (super.isAssignmentCompatible(canonicalName)) return true;
		for (Class each : directSupertypes())
			if (each.isAssignmentCompatible(canonicalName)) return true;
		return false;
	}
}
