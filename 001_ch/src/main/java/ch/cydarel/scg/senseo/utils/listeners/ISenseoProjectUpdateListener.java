package ch.cydarel.scg.senseo.utils.listeners;

/**
 * Told by {@link SenseoGlobalDispatcher} that another Java project became the current one.
 */
public interface ISenseoProjectUpdateListener {

	public void updateActiveProject(String projectName);
}
