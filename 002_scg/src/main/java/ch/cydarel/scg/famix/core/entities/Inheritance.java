package ch.cydarel.scg.famix.core.entities;

import ch.cydarel.scg.famix.core.interfaces.IAssociation;

/**
 * A class extending or implementing a direct supertype.
 */
public class Inheritance extends SourcedEntity implements IAssociation {

	private Class subclass = null;
	private Class superclass = null;

	protected Inheritance() { /* for Fame */ }

	/**
	 * @return a new inheritance, added to the sub's super inheritances and the super's sub inheritances
	 */
	public static Inheritance with(Class sub, Class sup) {
		Inheritance inheritance = new Inheritance();
		inheritance.subclass = sub;
		inheritance.superclass = sup;
		sub.getSuperInheritances().add(inheritance);
		sup.getSubInheritances().add(inheritance);
		return inheritance;
	}

	public Class getSubclass() {
		return subclass;
	}

	public Class getSuperclass() {
		return superclass;
	}

	@Override
	public Class getFrom() {
		return subclass;
	}

	@Override
	public Class getTo() {
		return superclass;
	}
}
