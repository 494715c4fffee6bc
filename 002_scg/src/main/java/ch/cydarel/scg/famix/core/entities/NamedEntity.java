package ch.cydarel.scg.famix.core.entities;

import ch.cydarel.scg.famix.core.interfaces.INamedEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class NamedEntity extends SourcedEntity implements INamedEntity {

	private String name;
	private boolean stub = false;

	protected NamedEntity() { /* for Fame */ }

	public NamedEntity(String guid) {
		super(guid);
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The dotted name through the entities this one belongs to, e.g. "java.lang.Object"; the default
	 * package adds nothing.
	 */
	public String getFullName() {
		ContainerEntity owner = belongsTo();
		if (owner == null || owner == Package.DEFAULT_PACKAGE) return getName();
		return owner.getFullName() + "." + getName();
	}

	/**
	 * The entity this one is declared in; null here, subclasses that have one override this.
	 */
	@Override
	public ContainerEntity belongsTo() {
		return null;
	}

	@Override
	public Boolean isStub() {
		return stub;
	}

	public void setStub(boolean stub) {
		this.stub = stub;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * @return a new list of the entities sorted by name
	 */
	public static <T extends INamedEntity> List<T> sortedByName(Collection<? extends T> entities) {
		List<T> sorted = new ArrayList<T>(entities);
		sorted.sort(Comparator.comparing(INamedEntity::getName));
		return sorted;
	}
}
