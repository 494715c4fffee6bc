package ch.cydarel.scg.senseo.storage.items;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls from one method (the sender) to another (the callee), with the configuration of each
 * calling context in which they happened.
 */
public class SenseoMethodEdge {

	private final SenseoMethod sender;
	private final SenseoMethod callee;
	private final List<SenseoMethodEdgeConfiguration> configurations = new ArrayList<SenseoMethodEdgeConfiguration>();

	public SenseoMethodEdge(SenseoMethod sender, SenseoMethod callee) {
		this.sender = sender;
		this.callee = callee;
	}

	public void addConfiguration(SenseoMethodEdgeConfiguration configuration) {
		configurations.add(configuration);
	}

	public SenseoMethod getSender() {
		return sender;
	}

	public SenseoMethod getCallee() {
		return callee;
	}

	public List<SenseoMethodEdgeConfiguration> getConfigurations() {
		return configurations;
	}

	/**
	 * @return the sum of the metric over the configurations, leaving out those that have no value
	 */
	public int getMetric(String metric) {
		int result = 0;
		for (SenseoMethodEdgeConfiguration configuration : configurations) {
			result += Math.max(0, configuration.getMetric(metric));
		}
		return result;
	}
}
