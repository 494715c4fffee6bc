package ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ch.cydarel.scg.famix.core.entities.Package;
import ch.cydarel.scg.famix.javaee.entities.JavaEEMethod;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.importer.ImportTest;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.view.draw2d.visualizations.transactionFlow.TransactionFlowVisualizer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The transaction flow's call graph of an imported model, drawn for an SWT shell (needs a display).
 */
public class TransactionFlowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void drawsTheCallGraphOfTransactionMethodsInTheirColours() throws IOException {
		IJavaModelRepository repo = ImportTest.importSources(tmp.newFolder("src"), ImportTest.SOURCES);
		ImportTest.importEjbJar(tmp.getRoot(), repo, String.format(ImportTest.EJB_JAR, "shop.impl.OrderBean", "*", "", "Required"));
		String intParam = "<method-params><method-param>int</method-param></method-params>";
		ImportTest.importEjbJar(tmp.getRoot(), repo, String.format(ImportTest.EJB_JAR, "shop.impl.OrderBean", "order", intParam, "Supports"));
		List<JavaEEMethod> roots = new ArrayList<JavaEEMethod>();
		JavaEEMethod[] orderIntOrderLog = new JavaEEMethod[3];
		for (JavaEEMethod each : repo.getAll(JavaEEMethod.class)) {
			if (each.getTransaction() != null) roots.add(each);
			if (each.getName().equals("order") && each.getParentType().getName().equals("OrderBean")) orderIntOrderLog[each.getParameters().size() - 1] = each;
			if (each.getName().equals("log")) orderIntOrderLog[2] = each;
		}

		Shell shell = new Shell(Display.getDefault());
		try {
			TransactionFlowVisualizer visualizer = new TransactionFlowVisualizer();
			visualizer.getSWTControl(shell);
			CallGraphFigure graph = new CallGraphFigure(visualizer, roots, null);
			List<RGB> fills = new ArrayList<RGB>();
			for (ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure<?> each : graph.findFigures(Arrays.asList(orderIntOrderLog)))
				fills.add(each.getBackgroundColor().getRGB());
			// Supports yellow, Required blue, log (called, no attribute) grey
			assertEquals(Arrays.asList(new RGB(255, 255, 200), new RGB(200, 200, 255), new RGB(200, 200, 200)), fills);
			assertEquals(1, graph.getAllConnectionsInHighlightLayer().size());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void projectScopeLeavesOutEntitiesWithoutSource() {
		IJavaProject project = (IJavaProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IJavaProject.class },
				(proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : null);
		assertFalse(Vera4Java.getProjectScopeFilter(project).matches(new Package("a/b")));
	}
}
