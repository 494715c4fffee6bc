/*
 * Adapts ISenseoLogger to an Eclipse ILog. Each call becomes a Status with severity ERROR, INFO or
 * WARNING, tagged with Senseo.PLUGIN_ID. Only the two-argument error variant attaches the
 * exception, so only that variant records a stack trace in the log.
 */
package ch.cydarel.scg.senseo.utils;

import ch.cydarel.scg.senseo.Senseo;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes to an Eclipse ILog under the plugin id "ch.cydarel.scg.senseo".
 */
public class SenseoConsoleLogger implements ISenseoLogger {
	private ILog log;
	
	public SenseoConsoleLogger(ILog log) {
		this.log = log;
	}
	
	public void printlnError(String msg) {
		this.log.log(new Status(IStatus.ERROR, Senseo.PLUGIN_ID, msg));
	}

	public void printlnInfo(String msg) {
		this.log.log(new Status(IStatus.INFO, Senseo.PLUGIN_ID, msg));
	}
	
	public void printlnWarn(String msg) {
		this.log.log(new Status(IStatus.WARNING, Senseo.PLUGIN_ID, msg));
	}

	public void printlnError(String msg, Exception e) {
		// Passing the exception to Status lets the Eclipse log keep its stack trace.
		this.log.log(new Status(IStatus.ERROR, Senseo.PLUGIN_ID, msg, e));
	}
}
