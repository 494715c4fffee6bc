/*
 * Writes messages to standard output as a millisecond timestamp followed by a severity tag.
 * SenseoConsole.getDefault falls back to this logger when no other has been set.
 */
package ch.cydarel.scg.senseo.utils;

public class SenseoSystemLogger implements ISenseoLogger {
	private void log(String message) {
		System.out.println(String.valueOf(System.currentTimeMillis()) + ": " + message);
	}
	
	public void printlnError(String msg, Exception e) {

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
}
