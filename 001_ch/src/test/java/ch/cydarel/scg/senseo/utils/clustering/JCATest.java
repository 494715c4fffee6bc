/*
 * Checks that JCA, asked for six clusters, splits integer values into ranges ordered by value that
 * do not overlap. It also checks how many clusters come out when there are few values or none.
 * Each DataPoint is named after its value.
 */
package ch.cydarel.scg.senseo.utils.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JCATest {

	static List<Cluster> clusters(int... values) {
		List<DataPoint> points = new ArrayList<DataPoint>();
		for (int value : values) {
			points.add(new DataPoint(value, "m" + value));
		}
		JCA jca = new JCA(6, 1000, points);
		jca.startAnalysis();
		return jca.getOrderedClusters();
	}

	@Test
	public void splitsIntoSixOrderedRangesOfNeighbouringValues() {
		// Thirteen spread-out values come back as six clusters. The first starts at the smallest
		// value, 1, and the last ends at the largest, 5010.
		List<Cluster> clusters = clusters(5000, 1, 400, 2, 1010, 3, 50, 410, 52, 1, 100, 1000, 5010);
		assertEquals(6, clusters.size());
		assertEquals(1, clusters.get(0).getMinXValue(), 0);
		assertEquals(5010, clusters.get(5).getMaxXValue(), 0);
		// Each cluster's maximum lies strictly below the next cluster's minimum.
		for (int i = 1; i < clusters.size(); i++) {
			assertTrue(clusters.get(i - 1).getMaxXValue() < clusters.get(i).getMinXValue());
		}
	}

	@Test
	public void fewerValuesThanClustersGiveOneClusterEach() {
		// Four values, two of them equal, give two clusters, and no values give none.
		assertEquals(2, clusters(7, 3, 3, -1).size());
		assertEquals(0, clusters().size());
	}
}
