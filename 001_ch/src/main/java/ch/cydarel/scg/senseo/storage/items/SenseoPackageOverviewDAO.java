/*
 * Overview entry pairing one SenseoPackage with a count; getText turns the package name into
 * display text.
 */
package ch.cydarel.scg.senseo.storage.items;

/**
 * Package overview Data Access Object
 */
public class SenseoPackageOverviewDAO extends SenseoOverViewDAO {

	private SenseoPackage senseoPackage;

	public SenseoPackageOverviewDAO(SenseoPackage senseoPackage, int count) {
		super(count);
		this.setSenseoPackage(senseoPackage);
	}

	private void setSenseoPackage(SenseoPackage senseoPackage) {
		this.senseoPackage = senseoPackage;
	}

	public SenseoPackage getSenseoPackage() {
		return senseoPackage;
	}

	@Override
	public String getText() {
		// Defixing then fixing leaves ordinary names unchanged and shows the default package as
		// DEFAULT_PACKAGE.
		return SenseoPackage.fixPackageName(this.senseoPackage
				.getSignatureName());
	}
}
