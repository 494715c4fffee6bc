/*
 * Checks that the annotation types SenseoAnnotation gives for cluster indices -1 to 5 are known to
 * the ruler column and declared in plugin.xml. It also checks that each small ruler colour equals
 * the small metric colour of a matching cluster index. The ruler's configured types are read
 * through reflection, because RulerColumn keeps them in a private delegate AnnotationRulerColumn.
 */
package ch.cydarel.scg.senseo.enrichments.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.enrichements.rulercolumn.RulerColumn;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.junit.Test;

public class SenseoAnnotationTest {

	@Test
	public void eachClusterIndexHasATypeThatPluginAndRulerKnow() throws Exception {
		// plugin.xml is read relative to the working directory, so the test must run from the
		// project folder that holds it.
		String plugin = new String(Files.readAllBytes(Paths.get("plugin.xml")));
		Field delegate = RulerColumn.class.getDeclaredField("fDelegate");
		delegate.setAccessible(true);
		Field types = AnnotationRulerColumn.class.getDeclaredField("fConfiguredAnnotationTypes");
		types.setAccessible(true);
		// This is the set of annotation types that the AnnotationRulerColumn inside a new
		// RulerColumn was configured to draw.
		Set<?> ruled = (Set<?>) types.get(delegate.get(new RulerColumn()));

		assertEquals(SenseoAnnotation.SenseoAnnotation_TYPE, SenseoAnnotation.getAnnotationType(-1));
		assertEquals(SenseoAnnotation.SenseoAnnotation_LIGHT, SenseoAnnotation.getAnnotationType(1));
		assertEquals(SenseoAnnotation.SenseoAnnotation_MIDDLE, SenseoAnnotation.getAnnotationType(2));
		assertEquals(SenseoAnnotation.SenseoAnnotation_SEVERE, SenseoAnnotation.getAnnotationType(5));
		// Indices -1 to 5 are covered. Each type must be in the ruler's set and appear in
		// plugin.xml both as a type name and as an annotationType attribute.
		for (int index = -1; index < 6; index++) {
			String type = SenseoAnnotation.getAnnotationType(index);
			assertTrue(type, ruled.contains(type));
			assertTrue(type, plugin.contains("<type name=\"" + type + "\""));
			assertTrue(type, plugin.contains("annotationType=\"" + type + "\""));
		}
	}

	@Test
	public void decoratorColourFollowsTheClusterIndex() {
		// Ruler colours 0, 1, 2 and 3 pair with the metric colours of cluster indices 1, 3, 5 and
		// -1.
		assertEquals(SenseoConfig.getRulerSmallColor(0), SenseoConfig.getSmallMetricColor(1));
		assertEquals(SenseoConfig.getRulerSmallColor(1), SenseoConfig.getSmallMetricColor(3));
		assertEquals(SenseoConfig.getRulerSmallColor(2), SenseoConfig.getSmallMetricColor(5));
		assertEquals(SenseoConfig.getRulerSmallColor(3), SenseoConfig.getSmallMetricColor(-1));
	}
}
