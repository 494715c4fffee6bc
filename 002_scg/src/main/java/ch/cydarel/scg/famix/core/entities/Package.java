package ch.cydarel.scg.famix.core.entities;

import ch.cydarel.scg.famix.core.interfaces.IPackage;

public class Package extends ContainerEntity implements IPackage {

	/** The one unnamed package; its guid holds no "/", so it is top level. */
	public static final Package DEFAULT_PACKAGE = new Package("<default package>");

	private Package parentPackage = null;

	protected Package() { /* for Fame */ }

	/**
	 * @param guid the package's path, e.g. "java/util"
	 */
	public Package(String guid) {
		super(guid);
	}

	@Override
	public Package getParentPackage() {
		return parentPackage;
	}

	public void setParentPackage(Package parentPackage) {
		this.parentPackage = parentPackage;
	}

	/**
	 * True when the guid holds no "/", i.e. the package has no enclosing package.
	 */
	public boolean isTopLevel() {
		return !getGuid().contains("/");
	}

	@Override
	public ContainerEntity belongsTo() {
		return parentPackage;
	}

	/**
	 * The name, which is already dotted in full.
	 */
	@Override
	public String getFullName() {
		return getName();
	}
}
