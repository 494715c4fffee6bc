/*
 * Shows log messages in an SWT List widget. Every call builds a line of millisecond timestamp,
 * severity tag and message, appends it through the UI thread, and selects the new last item.
 * getSenseoConsole wraps such a widget logger in a SenseoConsole ready for setDefault.
 */
package ch.cydarel.scg.senseo.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;

public class SenseoListWidgetConsole implements ISenseoLogger {
	private List output;

	public SenseoListWidgetConsole(List output) {
		this.output = output;
	}
	
	private void log(final String message) {
		// syncExec runs the update on the UI thread, as SWT requires, and blocks the caller until
		// it has run. This makes logging possible from worker threads such as the one reading Ant
		// output.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				SenseoListWidgetConsole.this.output.add(String.valueOf(System.currentTimeMillis()) + ": " + message + "\n");				
				// Selecting the newest item keeps the end of the log visible.
				SenseoListWidgetConsole.this.output.setSelection(SenseoListWidgetConsole.this.output.getItemCount() - 1);		
			}
		});
	}
	
	public void printlnError(String msg) {
		log("ERROR: " + msg);
	}

	public void printlnInfo(String msg) {
		log("INFO: " + msg);
	}
	
	public void printlnWarn(String msg) {
		log("WARN: " + msg);
	}
	
	public static SenseoConsole getSenseoConsole(List output) {
		return new SenseoConsole(new SenseoListWidgetConsole(output));
	}

	public void printlnError(String msg, Exception e) {
		log("ERROR: "+msg+"\nException: " + e.getLocalizedMessage());		
	}
}
