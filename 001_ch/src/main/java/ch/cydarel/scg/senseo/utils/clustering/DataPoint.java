package ch.cydarel.scg.senseo.utils.clustering;

/**
 * One value to cluster (e.g. the metric count of a method) with the label it belongs to.
 */
public class DataPoint {

	private final double x;
	private final String label;

	public DataPoint(double x, String label) {
		this.x = x;
		this.label = label;
	}

	public double getX() {
		return x;
	}

	public String getLabel() {
		return label;
	}
}
