package ch.cydarel.scg.senseo.utils.listeners;

/**
 * Told by {@link SenseoGlobalDispatcher} that the storage of the project it was registered for was parsed again.
 */
public interface ISenseoStorageListener {

	public void updatedStorage();
}
