package ch.cydarel.scg.senseo.utils.clustering;

/**
 * One value to cluster, e.g. the metric count of a method; the label it comes with (the method) is not
 * needed to cluster and is not kept.
 */
public class DataPoint {

	private final double x;

	public DataPoint(double x, String label) {
		this.x = x;
	}

	public double getX() {
		return x;
	}
}
