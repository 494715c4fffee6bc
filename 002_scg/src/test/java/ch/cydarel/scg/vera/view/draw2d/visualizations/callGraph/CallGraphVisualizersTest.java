/*
 * Imports a small EJB model and builds call graph figures from it on an SWT shell, then checks
 * fill colours, highlighted connections and the status text a hover sets. It also checks the
 * prompt the selection call graph shows and the project scope filter's verdict on a package. JUnit
 * creates a new instance for each test, so each test gets its own shell on the shared default
 * display, and disposeShell removes it afterwards.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import ch.cydarel.scg.famix.core.entities.Package;
import ch.cydarel.scg.famix.javaee.entities.JavaEEMethod;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.importer.ImportTest;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;
import ch.cydarel.scg.vera.view.draw2d.visualizations.selectionCallGraph.SelectionCallGraphVisualizer;
import ch.cydarel.scg.vera.view.draw2d.visualizations.transactionFlow.TransactionFlowVisualizer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The call graph visualizers on an SWT shell (needs a display).
 */
public class CallGraphVisualizersTest {

	/**
	 * Holds the imported sources and EJB descriptors; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void disposeShell() {
		// Disposing the shell also disposes the canvas and controls the tests put on it.
		shell.dispose();
	}

	/**
	 * The transaction flow's call graph of an imported model, and the status line when the mouse
	 * enters a method.
	 */
	@Test
	public void drawsTheCallGraphOfTransactionMethodsInTheirColoursAndNamesTheHoveredMethod() throws IOException {
		IJavaModelRepository repo = ImportTest.importSources(tmp.newFolder("src"), ImportTest.SOURCES);
		// The wildcard entry gives every OrderBean method the Required attribute.
		ImportTest.importEjbJar(tmp.getRoot(), repo, String.format(ImportTest.EJB_JAR, "shop.impl.OrderBean", "*", "", "Required"));
		String intParam = "<method-params><method-param>int</method-param></method-params>";
		// This entry names only order(int), and the test expects it to end up Supports while the
		// other order keeps Required.
		ImportTest.importEjbJar(tmp.getRoot(), repo, String.format(ImportTest.EJB_JAR, "shop.impl.OrderBean", "order", intParam, "Supports"));
		List<JavaEEMethod> roots = new ArrayList<JavaEEMethod>();
		// Indexed by parameter count minus one: order(int) goes to slot 0 and a two-parameter
		// order to slot 1, with log in slot 2. An order with no parameters or more than two would
		// index out of bounds.
		JavaEEMethod[] orderIntOrderLog = new JavaEEMethod[3];
		for (JavaEEMethod each : repo.getAll(JavaEEMethod.class)) {
			// Only methods with an attribute are roots, so log enters the graph only by being
			// called.
			if (each.getTransaction() != null) roots.add(each);
			if (each.getName().equals("order") && each.getParentType().getName().equals("OrderBean")) orderIntOrderLog[each.getParameters().size() - 1] = each;
			if (each.getName().equals("log")) orderIntOrderLog[2] = each;
		}

		// A one-element array lets the anonymous subclass hand the status text back to the test.
		String[] status = new String[1];
		TransactionFlowVisualizer visualizer = new TransactionFlowVisualizer() {
			@Override
			protected void setStatus(String text) {
				status[0] = text;
			}
		};
		visualizer.getSWTControl(shell);
		// as getVisualization builds it, whose project scope filter needs a running workspace
		CallGraphFigure graph = new CallGraphFigure(visualizer, roots, null);
		// The fills are compared in the order of orderIntOrderLog, so findFigures is expected to
		// keep the order of the methods it is given.
		List<Figure<?>> figures = graph.findFigures(Arrays.asList(orderIntOrderLog));
		List<RGB> fills = new ArrayList<RGB>();
		for (Figure<?> each : figures)
			fills.add(each.getBackgroundColor().getRGB());
		// Supports yellow, Required blue, log (called, no attribute) grey
		assertEquals(Arrays.asList(new RGB(255, 255, 200), new RGB(200, 200, 255), new RGB(200, 200, 200)), fills);
		assertEquals(1, graph.getAllConnectionsInHighlightLayer().size());

		// A lightweight system on a large canvas lays out and paints the figure, which gives the
		// figures real bounds.
		Canvas canvas = new Canvas(shell, SWT.NONE);
		new LightweightSystem(canvas).setContents(graph);
		canvas.setSize(2000, 1000);
		// Drains pending events so that layout is done before the bounds are read.
		while (display.readAndDispatch()) {
		}
		// The copy matters because translateToAbsolute changes the rectangle in place; without it
		// the figure's own bounds would move.
		Rectangle bounds = figures.get(0).getBounds().getCopy();
		figures.get(0).translateToAbsolute(bounds);
		Point center = bounds.getCenter();
		Event move = new Event();
		move.x = center.x;
		move.y = center.y;
		// The lightweight system routes this synthetic move to the figure under the point, the
		// order(int) figure, which reports through setStatus.
		canvas.notifyListeners(SWT.MouseMove, move);
		// The expected text is the name, "in", the type, and then the attribute in parentheses,
		// with two spaces on each side of "in".
		assertEquals("order  in  OrderBean (Supports)", status[0]);
	}

	@Test
	public void selectionCallGraphShowsItsPrompt() {
		IFigure[] shown = new IFigure[1];
		SelectionCallGraphVisualizer visualizer = new SelectionCallGraphVisualizer() {
			@Override
			protected IFigure getVisualization(IJavaModelRepository model, IProgressMonitor monitor) {
				// Keeps the figure the visualizer builds so the test can inspect it after the
				// events run.
				return shown[0] = super.getVisualization(model, monitor);
			}
		};
		visualizer.getSWTControl(shell);
		// With no model, the visualization is a label that prompts for a selection.
		visualizer.visualize(null, null);
		while (display.readAndDispatch()) {
		}
		assertEquals("\nPlease select a method or class.", ((Label) shown[0]).getText());
		// A parent shows the label was placed in the drawing, not only created.
		assertNotNull(shown[0].getParent());
	}

	@Test
	public void projectScopeLeavesOutEntitiesWithoutSource() {
		// A proxy project that answers equals by identity and null to every other call.
		IJavaProject project = (IJavaProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IJavaProject.class },
				(proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : null);
		assertFalse(Vera4Java.getProjectScopeFilter(project).matches(new Package("a/b")));
	}
}
