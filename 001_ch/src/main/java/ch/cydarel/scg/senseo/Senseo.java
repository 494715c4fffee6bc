package ch.cydarel.scg.senseo;

import ch.cydarel.scg.senseo.ringchart.views.RingChartView;
import ch.cydarel.scg.senseo.utils.SenseoConsole;
import ch.cydarel.scg.senseo.utils.SenseoConsoleLogger;
import ch.cydarel.scg.senseo.utils.listeners.SenseoSelectionListener;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator that keeps the shared instance, sets up the default console and holds the ring
 * chart view that size changes are sent to.
 */
public class Senseo extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ch.cydarel.scg.senseo";

	// The shared instance
	private static Senseo plugin;

	private RingChartView ringChartView;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned right after super.start, so getDefault returns this instance from here on,
		// including for the logger created next.
		plugin = this;

		// set up the default console
		SenseoConsole.setDefault(new SenseoConsole(
				new SenseoConsoleLogger(plugin.getLog())));

		//TODO Workaround for init some commands on startup
		UIJob job = new UIJob("InitCommandsWorkaround") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Registered here, on the UI thread, as the plug-in may start off it with no active window.
				IWorkbenchWindow workWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// No window is active yet while the workbench still starts: tried again a moment later.
				if (workWindow == null) {
					schedule(500);
					return Status.OK_STATUS;
				}
				workWindow.getSelectionService().addSelectionListener(
						new SenseoSelectionListener());
				final ICommandService commandService = PlatformUI
						.getWorkbench().getActiveWorkbenchWindow()
						.getService(ICommandService.class);
				final Command command = commandService.getCommand("ch.cydarel.scg.senseo.menus.metrics.change");
				// Only the side effect of this call matters; its result is discarded.
				command.isEnabled();
				return new Status(Status.OK, Senseo.PLUGIN_ID,
						"Init commands workaround performed succesfully");
			}
		};
		job.schedule();

	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null once stopping begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Senseo getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(Senseo.PLUGIN_ID, path);
	}

	public void setRingChartView(RingChartView ringChartView) {
		this.ringChartView = ringChartView;
	}

	public RingChartView getRingChartView() {
		return ringChartView;
	}

	/**
	 * Dispatches change of size in the ringchart view, to the visualization
	 * factory
	 * 
	 * @param height
	 * @param width
	 */
	public void updateRingChartdimension(int height, int width) {
		// Requires setRingChartView to have been called first, otherwise ringChartView is null
		// here.
		this.ringChartView.updateRingChartVisualization(height, width);
	}

	/**
	 * Resolves the bundle's "major" folder to a file system path, or returns null when resolving
	 * throws IOException.
	 */
	public String getMajorPath() {
		Bundle bundle = Platform.getBundle(Senseo.PLUGIN_ID);
		Path path = new Path("major");
		URL fileURL = FileLocator.find(bundle, path, null);

		try {
			return Platform.resolve(fileURL).getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
