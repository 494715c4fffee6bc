/*
 * Declares the logging calls that SenseoConsole forwards to: error (with or without an exception),
 * info and warning.
 */
package ch.cydarel.scg.senseo.utils;

public interface ISenseoLogger {
	void printlnError(String msg, Exception e);
	
	void printlnError(String msg);
	
	void printlnInfo(String msg);
	
	void printlnWarn(String msg);
}
