package ch.cydarel.scg.senseo.utils.clustering;

import java.util.ArrayList;
import java.util.List;

/**
 * The data points that lie nearest to one centroid.
 */
public class Cluster {

	private double centroid;
	private final List<DataPoint> points = new ArrayList<DataPoint>();

	Cluster(double centroid) {
		this.centroid = centroid;
	}

	double getCentroid() {
		return centroid;
	}

	List<DataPoint> getPoints() {
		return points;
	}

	/**
	 * Moves the centroid to the mean of the points; a cluster without points keeps its centroid.
	 */
	void updateCentroid() {
		if (!points.isEmpty()) {
			double sum = 0;
			for (DataPoint point : points) {
				sum += point.getX();
			}
			centroid = sum / points.size();
		}
	}

	public double getMinXValue() {
		double min = Double.MAX_VALUE;
		for (DataPoint point : points) {
			min = Math.min(min, point.getX());
		}
		return min;
	}

	public double getMaxXValue() {
		double max = -Double.MAX_VALUE;
		for (DataPoint point : points) {
			max = Math.max(max, point.getX());
		}
		return max;
	}
}
