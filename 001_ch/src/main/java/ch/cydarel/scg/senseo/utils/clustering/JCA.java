package ch.cydarel.scg.senseo.utils.clustering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * One-dimensional k-means: splits the values of the data points into at most k clusters of
 * neighbouring values. The start centroids are spread over the distinct values in their order, so
 * fewer distinct values than k give one cluster per value. Values below zero stand for "no
 * value" (see SenseoMethod.getMetricCount) and are left out.
 */
public class JCA {

	private final int k;
	private final int iterations;
	private final List<DataPoint> dataPoints;
	private List<Cluster> clusters = new ArrayList<Cluster>();

	public JCA(int k, int iterations, List<DataPoint> dataPoints) {
		this.k = k;
		this.iterations = iterations;
		this.dataPoints = new ArrayList<DataPoint>();
		for (DataPoint point : dataPoints) {
			if (point.getX() >= 0) {
				this.dataPoints.add(point);
			}
		}
	}

	public void startAnalysis() {
		TreeSet<Double> values = new TreeSet<Double>();
		for (DataPoint point : dataPoints) {
			values.add(point.getX());
		}
		List<Double> distinct = new ArrayList<Double>(values);
		int count = Math.min(k, distinct.size());
		clusters = new ArrayList<Cluster>();
		for (int i = 0; i < count; i++) {
			int index = count == 1 ? 0 : i * (distinct.size() - 1) / (count - 1);
			clusters.add(new Cluster(distinct.get(index)));
		}
		if (clusters.isEmpty()) {
			return;
		}

		boolean changed = true;
		for (int i = 0; i < iterations && changed; i++) {
			changed = assignPoints();
			for (Cluster cluster : clusters) {
				cluster.updateCentroid();
			}
		}
		List<Cluster> filled = new ArrayList<Cluster>();
		for (Cluster cluster : clusters) {
			if (!cluster.getPoints().isEmpty()) {
				filled.add(cluster);
			}
		}
		clusters = filled;
	}

	/**
	 * Puts each point into the cluster with the nearest centroid (the first one on a tie).
	 * 
	 * @return whether any point moved to another cluster
	 */
	private boolean assignPoints() {
		List<List<DataPoint>> before = new ArrayList<List<DataPoint>>();
		for (Cluster cluster : clusters) {
			before.add(new ArrayList<DataPoint>(cluster.getPoints()));
			cluster.getPoints().clear();
		}
		for (DataPoint point : dataPoints) {
			Cluster nearest = clusters.get(0);
			for (Cluster cluster : clusters) {
				if (Math.abs(point.getX() - cluster.getCentroid()) < Math.abs(point.getX() - nearest.getCentroid())) {
					nearest = cluster;
				}
			}
			nearest.getPoints().add(point);
		}
		for (int i = 0; i < clusters.size(); i++) {
			if (!before.get(i).equals(clusters.get(i).getPoints())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the clusters that hold points, the one with the smallest values first
	 */
	public List<Cluster> getOrderedClusters() {
		List<Cluster> result = new ArrayList<Cluster>(clusters);
		Collections.sort(result, new Comparator<Cluster>() {
			public int compare(Cluster a, Cluster b) {
				return Double.compare(a.getMinXValue(), b.getMinXValue());
			}
		});
		return result;
	}
}
