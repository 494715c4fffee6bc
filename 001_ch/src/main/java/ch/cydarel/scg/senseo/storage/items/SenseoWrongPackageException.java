/*
 * Checked exception raised when a class signature does not belong to the given package; getMessage
 * builds the text on demand from the class and the package's name.
 */
package ch.cydarel.scg.senseo.storage.items;

public class SenseoWrongPackageException extends Exception {
	private static final long serialVersionUID = 1L;

	private String className;
	private SenseoPackage senseoPackage;

	public SenseoWrongPackageException(SenseoPackage senseoPackage,
			String className) {
		this.senseoPackage = senseoPackage;
		this.className = className;
	}

	@Override
	public String getMessage() {
		return "Class " + className + " is not part of Package: "
				+ this.senseoPackage.getName();
	}
}
