/*
 * Runs MetricsHandler with the event the workbench would build for the metric-change command. It
 * checks that the chosen metric reaches the project config and that the decorator is told to
 * relabel only once. The event is built from dynamic proxies, so no workbench is needed, only an
 * SWT display whose queued events the test drains.
 */
package ch.cydarel.scg.senseo.menus.metrics;

import static org.junit.Assert.assertEquals;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.enrichments.decorator.SenseoDecorator;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.junit.Test;

public class MetricsHandlerTest {

	/**
	 * The command's execution as the workbench hands it to the handler: the metric parameter and
	 * an active window whose command service refreshes nothing.
	 */
	static ExecutionEvent choose(String metric) {
		// Every command-service call returns null. The window proxy returns that service for every
		// method it is asked, including getService.
		Object service = Proxy.newProxyInstance(ICommandService.class.getClassLoader(),
				new Class<?>[] { ICommandService.class }, (proxy, method, args) -> null);
		Object window = Proxy.newProxyInstance(IWorkbenchWindow.class.getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, args) -> service);
		// The evaluation context has no parent and a plain object as its default variable. The
		// handler finds the window under the active-window variable name.
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, window);
		// The command comes from a fresh manager, so it is not defined. Only its parameter map,
		// which carries the metric id, matters here.
		return new ExecutionEvent(new CommandManager().getCommand("ch.cydarel.scg.senseo.menus.metrics.change"),
				Collections.singletonMap("ch.cydarel.scg.senseo.menus.metrics.metric", metric), null, context);
	}

	@Test
	public void theChosenMetricReachesConfigAndDecorator() throws Exception {
		SenseoConfig config = SenseoConfig.getSenseoConfig("metrics");
		List<LabelProviderChangedEvent> relabelled = new ArrayList<LabelProviderChangedEvent>();
		SenseoDecorator decorator = new SenseoDecorator();
		decorator.addListener(relabelled::add);
		MetricsHandler handler = new MetricsHandler();

		handler.execute(choose("objectCount"));
		handler.execute(choose("objectCount")); // chosen already: nothing happens
		// Dispatches pending display events until none remain, so events queued by the handler are
		// delivered before counting.
		while (Display.getDefault().readAndDispatch()) {
		}
		assertEquals("objectCount", config.getCurrentMetric());
		// Only the first execute changes the metric, so exactly one label-change event arrives.
		assertEquals(1, relabelled.size());
		decorator.dispose();
	}
}
