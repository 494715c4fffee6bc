package ch.cydarel.scg.senseo.menus.metrics;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.utils.SenseoConsole;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * This is a handler for the senseo toolbar metrics dropdown.
 * The handler needs to know which item is currently selected as there is only one metric active at a time.
 * Selecting a new item sets the global current metric in the senseo config
 * (@see ch.cydarel.scg.senseo.config.SenseoConfig). 
 */
public class MetricsHandler extends AbstractHandler implements IElementUpdater {

	private static final String PARM_METRIC = "ch.cydarel.scg.senseo.menus.metrics.metric";
	/**
	 * The only selection state. updateElement reads it, so at most one metric item is checked.
	 */
	private String fCurrentMetric;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final String metric = event.getParameter(PARM_METRIC);

		// Choosing the already selected metric does nothing, not even a refresh. A null parameter
		// is only logged, but the refresh below still runs.
		if (fCurrentMetric == null || !fCurrentMetric.equals(metric)) { //Only for not-selected metrics
			if (metric == null) {
				// Should not happen...
				SenseoConsole.getDefault().printlnInfo("No message");
			} else {
				fCurrentMetric = metric;
				
				SenseoConfig.setGlobalCurrentMetric(metric);
			}

			// Tell the command manager that the associated commands have changed their states
			final IWorkbenchWindow activeWorkbenchWindow = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			final ICommandService service = activeWorkbenchWindow.getService(ICommandService.class);
			// A null filter refreshes every element of this command. Each one then gets
			// updateElement, so the checks follow fCurrentMetric.
			service.refreshElements(event.getCommand().getId(), null);
		}
		return null;
	}

	/**
	 * A metric element is only enabled (selected) if the metrics is the current metrics.
	 * Else the metric element is disabled (unselected).
	 */
	@Override
	public void updateElement(UIElement element, Map parameters) {
		String parm = (String) parameters.get(PARM_METRIC);
		// Elements without the metric parameter keep their current checked state.
		if (parm != null) {
			if (fCurrentMetric != null && fCurrentMetric.equals(parm)) {
				element.setChecked(true);	
			} else {
				element.setChecked(false);
			}
		}
	}

}
