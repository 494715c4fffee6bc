package ch.cydarel.scg.famix.core.entities;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named entity that classes can be declared in: a package, a class or a method.
 */
public class ContainerEntity extends NamedEntity {

	private final Set<Class> types = new LinkedHashSet<Class>();

	protected ContainerEntity() { /* for Fame */ }

	public ContainerEntity(String guid) {
		super(guid);
	}

	/**
	 * The live set, kept by {@link Class#setContainer(ContainerEntity)}.
	 */
	public Set<Class> getTypes() {
		return types;
	}
}
