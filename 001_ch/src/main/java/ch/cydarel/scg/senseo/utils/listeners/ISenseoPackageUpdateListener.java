package ch.cydarel.scg.senseo.utils.listeners;

/**
 * Told by {@link SenseoGlobalDispatcher} that the package of the caret or selection changed.
 */
public interface ISenseoPackageUpdateListener {

	public void updateActivePackage(String packageName);
}
