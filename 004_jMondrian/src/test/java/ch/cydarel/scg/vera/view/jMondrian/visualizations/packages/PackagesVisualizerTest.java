/*
 * Imports three small sources and paints the zoo and zoo/cage packages with PackagePainter and
 * PackageDescriber in a flow layout. It renders them, then rebuilds each entity's box by asking
 * findEntity at every pixel. The test checks class box sizes, the entity count, and that each
 * class lies inside the box of its package.
 */
package ch.cydarel.scg.vera.view.jMondrian.visualizations.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.cydarel.scg.famix.core.entities.Class;
import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.famix.core.entities.Package;
import ch.cydarel.scg.vera.importer.ImportTest;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lrg.jMondrian.figures.Figure;
import lrg.jMondrian.layouts.FlowLayout;
import lrg.jMondrian.view.ShapeElementFactory;
import lrg.jMondrian.view.ViewRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackagesVisualizerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Animal declares three methods and its inner class Leg one, Cage has none, and Lock one.
	 */
	static final String[][] SOURCES = {
		{ "zoo/Animal.java", "package zoo; public class Animal { void eat() {} void sleep() {} void run() {} class Leg { void bend() {} } }" },
		{ "zoo/cage/Cage.java", "package zoo.cage; public class Cage { }" },
		{ "zoo/cage/Lock.java", "package zoo.cage; interface Lock { void open(); }" } };

	/**
	 * The figure of PackagesVisualizer.getVisualization, rendered as JMondrianVisualizer.visualize
	 * renders it. Its project scope filter needs a running workspace, so the test takes the
	 * packages of the sources.
	 */
	@Test
	public void drawsEachPackageAsABoxHoldingItsClassesSizedByTheirMethods() throws IOException {
		IJavaModelRepository repo = ImportTest.importSources(tmp.newFolder("src"), SOURCES);
		List<Package> packages = List.of(repo.get(Package.class, "zoo"), repo.get(Package.class, "zoo/cage"));
		Figure<IJavaModelRepository> figure = new Figure<IJavaModelRepository>();
		figure.nodesUsingForEach(packages, new PackagePainter(), new PackageDescriber());
		figure.layout(new FlowLayout());
		ViewRenderer renderer = new ViewRenderer("test");
		figure.renderOn(renderer);

		// where findEntity finds each entity
		ShapeElementFactory shapes = renderer.getShapeFactory();
		Dimension size = renderer.getPreferredSize();
		Map<NamedEntity, Rectangle> boxes = new HashMap<NamedEntity, Rectangle>();
		// Unioning a 1x1 rectangle for every pixel where an entity is found gives its bounding
		// box. For a package this still works where classes cover its middle, because its border
		// pixels are hit.
		for (int x = 0; x < size.width; x++)
			for (int y = 0; y < size.height; y++) {
				NamedEntity entity = (NamedEntity) shapes.findEntity(x, y);
				if (entity != null)
					boxes.merge(entity, new Rectangle(x, y, 1, 1), Rectangle::union);
			}
		Map<String, Class> classes = new TreeMap<String, Class>();
		Map<String, Integer> heights = new TreeMap<String, Integer>();
		for (NamedEntity entity : boxes.keySet())
			if (entity instanceof Class clazz) {
				classes.put(clazz.getName(), clazz);
				heights.put(clazz.getName(), boxes.get(clazz).height);
				// Every class box is 12 pixels wide, whatever its method count.
				assertEquals(12, boxes.get(clazz).width);
			}
		// 5 + 4 per method
		assertEquals("{Animal=17, Cage=5, Leg=9, Lock=9}", heights.toString());
		// Two packages plus four classes, Leg included as its own box, make six boxes; an entity
		// not found at any pixel would lower the count.
		assertEquals(packages.size() + classes.size(), boxes.size());
		for (Class clazz : classes.values()) {
			Rectangle box = boxes.get(clazz);
			// The pixel just left of a class box is taken to belong to the package drawn around
			// it.
			Package pack = (Package) shapes.findEntity(box.x - 1, box.y);
			assertTrue(boxes.get(pack).contains(box));
			// Leg's container is Animal, a class, so its package is Animal's package, zoo.
			assertSame(clazz.getName().equals("Leg") ? classes.get("Animal").getContainer() : clazz.getContainer(), pack);
		}
	}
}
