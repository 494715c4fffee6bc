/*
 * Routes log messages to a replaceable ISenseoLogger. The static default is shared by the whole
 * plugin. If nothing has been set, getDefault creates a console backed by SenseoSystemLogger.
 * Calling setDefault later swaps the target for all later callers.
 */
package ch.cydarel.scg.senseo.utils;

public class SenseoConsole implements ISenseoLogger {
	private static SenseoConsole console;

	private ISenseoLogger logger;
	
	public SenseoConsole(ISenseoLogger logger) {
		this.logger = logger;
	}
	
	public void printlnError(String msg, Exception e) {
		// Only the exception's message is added to the text. The exception itself never reaches
		// the logger, so its stack trace is lost on this path.
		printlnError(msg + " Exception: " + e.getMessage());
	}
	
	public void printlnError(String msg) {
		logger.printlnError(msg);
	}

	public void printlnInfo(String msg) {
		logger.printlnInfo(msg);
	}
	
	public void printlnWarn(String msg) {
		logger.printlnWarn(msg);
	}
	
	public static void setDefault(SenseoConsole console) {
		SenseoConsole.console = console;
	}
	
	public static SenseoConsole getDefault() {
		if (SenseoConsole.console == null) 
			SenseoConsole.setDefault(new SenseoConsole(new SenseoSystemLogger()));
		return SenseoConsole.console;
	}
}
