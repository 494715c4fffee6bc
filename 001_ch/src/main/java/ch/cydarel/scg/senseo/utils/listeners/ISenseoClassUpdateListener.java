package ch.cydarel.scg.senseo.utils.listeners;

/**
 * Told by {@link SenseoGlobalDispatcher} that the class of the caret or selection changed (fully qualified name).
 */
public interface ISenseoClassUpdateListener {

	public void updateActiveClass(String className);
}
