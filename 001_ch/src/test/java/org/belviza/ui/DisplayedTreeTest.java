/*
 * Builds a calling-context tree from text, stores it as the latest tree of the project "rings",
 * and paints it with a `DisplayedTree` into a 400×400 off-screen image through a synthetic SWT
 * paint event. The tests then probe points placed at whole and half ring widths from the chart's
 * centre. The first test checks hit-testing, a partial repaint, the tooltip a mouse move produces
 * and how `RingChartView` formats it. The second test checks that a chart first painted on a tiny
 * canvas still hits its arcs after the canvas grows.
 */
package org.belviza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.ringchart.views.RingChartView;
import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcherTest;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.belviza.cct.CCT;
import org.belviza.cct.CCTReader;
import org.belviza.cct.CCTStreamClient;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class DisplayedTreeTest {

	/**
	 * The two-space indent nests each line under the one above it, so `sum` is called from `main`
	 * and `print` from `sum`.
	 */
	static final String TREE = "void demo.Main.main(java.lang.String[]) 1 0 0 - java.lang.String[] -\n"
			+ "  int demo.Calc.sum(int,int) 2 0 0 demo.Calc int -\n"
			+ "    void demo.Log.print(java.lang.String) 9 0 0 demo.Log java.lang.String -\n";

	/** the tree as the latest run of the current project "rings" */
	private static CCT latestCCT(String text) throws Exception {
		// The config, the registered project and the storage are all looked up by the same name,
		// so the parsed tree is stored for the project just registered.
		SenseoConfig.getSenseoConfig("rings").setFerrari_port(0);
		SenseoGlobalDispatcher.getInstance().registerJavaProject(SenseoGlobalDispatcherTest.project("rings"));
		// The text is written out and read back from that path, so the tree goes through
		// `CCTReader` like a recorded one.
		CCT cct = CCTReader.readCCT(CCTStreamClient.write(text).getPath());
		SenseoStorage.getInstance("rings").parseLatestCCT(cct);
		return cct;
	}

	@Test
	public void firstPaintDrawsTheRingsThatTheMouseThenFinds() throws Exception {
		CCT cct = latestCCT(TREE);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		Canvas canvas = new Canvas(shell, 0);
		canvas.setSize(400, 400);
		Image image = new Image(display, 400, 400);
		GC gc = new GC(image);
		DisplayedTree tree = new DisplayedTree(cct, "first");
		// A one-element array lets the lambda store the latest tooltip lines where the test can
		// read them.
		final String[][] tooltip = new String[1][];
		new TooltipUpdate(strings -> tooltip[0] = strings, tree);
		Event event = new Event();
		event.widget = canvas;
		event.gc = gc;
		event.width = 400;
		event.height = 400;
		// While tracking is on, the device records every graphics resource it allocates, so the
		// following count sees any `Path` left undisposed by the paint.
		display.setTracking(true);
		tree.paintControl(new PaintEvent(event));
		// the rings' paths are released once drawn
		assertEquals(0, Arrays.stream(display.getDeviceData().objects).filter(o -> o instanceof Path).count());
		display.setTracking(false);

		Point center = tree.getCenter();
		int ring = tree.getLayerSize();
		// Half way through the third ring straight below the centre: with a layer size of 40 px
		// this is 100 px below it.
		Point onSum = new Point(center.x, center.y + 2 * ring + ring / 2);
		assertEquals("demo.Calc.sum(int,int)", tree.getNodeAt(onSum).toString());
		// 4.5 ring widths above the centre, past the rings this three-level tree fills, so no node
		// is expected.
		assertNull(tree.getNodeAt(new Point(center.x, center.y - 4 * ring - ring / 2)));
		// The corner pixel stands for the background; the pixel under `sum` must differ, which
		// shows the ring was drawn and not only laid out.
		assertNotEquals(image.getImageData().getPixel(2, 395), image.getImageData().getPixel(onSum.x, onSum.y));
		// redrawing a part of the canvas keeps the chart's size
		event.x = 20;
		event.y = 300;
		event.width = 250;
		event.height = 90;
		tree.paintControl(new PaintEvent(event));
		assertEquals("demo.Calc.sum(int,int)", tree.getNodeAt(onSum).toString());

		// Moving onto `sum` gives a header, then `sum` and its caller `main`, then an empty last
		// entry.
		event.x = onSum.x;
		event.y = onSum.y;
		tree.mouseMove(new MouseEvent(event));
		assertEquals("[Stacktrace:, demo.Calc.sum(int,int), demo.Main.main(java.lang.String[]), ]",
				Arrays.toString(tooltip[0]));

		// The view is built without a workbench, so its private canvas is injected by reflection
		// before the tooltip is set.
		RingChartView view = new RingChartView();
		Field field = RingChartView.class.getDeclaredField("canvas");
		field.setAccessible(true);
		field.set(view, canvas);
		view.updateToolTip(tooltip[0]);
		// Each entry ends with a space and a line break, and each line after the first is indented
		// one space deeper: two, three, then four spaces.
		assertEquals("Stacktrace: \n  demo.Calc.sum(int,int) \n   demo.Main.main(java.lang.String[]) \n    ",
				canvas.getToolTipText());
		// The GC is released before the image it draws on.
		gc.dispose();
		image.dispose();
		shell.dispose();
	}

	@Test
	public void paintAfterTheViewGrewKeepsTheArcsItsRingsShow() throws Exception {
		// A hundred sibling calls under `main` give each one a thin arc.
		StringBuilder text = new StringBuilder("void demo.Main.main(java.lang.String[]) 1 0 0 - java.lang.String[] -\n");
		for (int i = 0; i < 100; i++) {
			text.append("  int demo.Calc.sum" + i + "(int,int) 1 0 0 demo.Calc int -\n");
		}
		CCT cct = latestCCT(text.toString());

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		Canvas canvas = new Canvas(shell, 0);
		Image image = new Image(display, 400, 400);
		GC gc = new GC(image);
		DisplayedTree tree = new DisplayedTree(cct, "grown");
		Event event = new Event();
		event.widget = canvas;
		event.gc = gc;
		// first painted while the view is still tiny: rings of 1 px
		canvas.setSize(10, 10);
		tree.paintControl(new PaintEvent(event));
		canvas.setSize(400, 400);
		tree.paintControl(new PaintEvent(event));

		Point center = tree.getCenter();
		int ring = tree.getLayerSize();
		DisplayedNode<?> node = tree.getNodeAt(new Point(center.x, center.y + 2 * ring + ring / 2));
		// The message shows whatever was hit, null included.
		assertTrue(String.valueOf(node), node != null && node.toString().startsWith("demo.Calc.sum"));
		gc.dispose();
		image.dispose();
		shell.dispose();
	}
}
