package ch.cydarel.scg.senseo.utils.listeners;

/**
 * Told by {@link SenseoGlobalDispatcher} that the current metric changed.
 */
public interface ISenseoMetricListener {

	public void updateCurrentMetric(String metric);
}
