package ch.cydarel.scg.senseo.utils.listeners;

/**
 * Told by {@link SenseoGlobalDispatcher} that the method of the caret or selection changed (full signature with class).
 */
public interface ISenseoMethodUpdateListener {

	public void updateActiveMethod(String methodName);
}
