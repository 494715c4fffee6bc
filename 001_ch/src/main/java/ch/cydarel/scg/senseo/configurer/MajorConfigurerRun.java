/*
 * Runs the instrumentation script under the configured major home on its own thread, letting only
 * one run proceed at a time through a static flag shared by all instances. run claims the flag
 * under the class lock and swaps in this instance's console as the default for the run. It then
 * makes both bin scripts executable, creates the log directory, starts "first" with fixed
 * arguments, echoes its output as info lines and reports a positive exit code as an error. The
 * finally block restores the previous console and releases the flag.
 */
package ch.cydarel.scg.senseo.configurer;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.utils.SenseoConsole;
import ch.cydarel.scg.senseo.utils.SenseoHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MajorConfigurerRun extends Thread {
    /**
     * Set while a run owns the job; volatile so instrumentJobRunning sees changes made by other
     * threads without locking.
     */
    private static volatile boolean instrumentJob = false;
    private SenseoConfig config;
    private SenseoConsole console;

    public static void runInstrumentJob() {
	instrumentJob = true;
    }

    public static boolean instrumentJobRunning() {
	return instrumentJob;
    }

    public static void stopInstrumentJob() {
	instrumentJob = false;
    }

    public MajorConfigurerRun(ThreadGroup threadgroup, SenseoConfig config,
	    SenseoConsole senseoConsole) {
	super(threadgroup, "major");
	this.config = config;
	this.console = senseoConsole;
    }
 
    @Override
    public void run() {
	// Check and set happen under the class lock so two runs starting together cannot both pass the
	// check.
	synchronized (MajorConfigurerRun.class) {
	    if (instrumentJobRunning()) {
		log("Instrumentation Job already running.");
		// Returning here skips the finally block, so the flag stays owned by the job already
		// running and the console is left alone.
		return;
	    }
	    runInstrumentJob();
	}
	final SenseoConsole oldConsole = SenseoConsole.getDefault();
	try {
	    // The log methods go through SenseoConsole.getDefault(), so this swap routes them to this
	    // instance's console; it is global, so other threads logging meanwhile reach it too.
	    SenseoConsole.setDefault(console);
	    
	    log("Starting instrumentation.");
	    // Both scripts under major_home/bin are made executable (not writable by others), and
	    // chmod has ended, before "first" is started from that directory.
	    Runtime
		    .getRuntime()
		    .exec(
			    new String[] { "/bin/chmod", "755", config.getMajor_home() + "/bin/first" }).waitFor();
	    Runtime
		    .getRuntime()
		    .exec(
			    new String[] { "/bin/chmod", "755", config.getMajor_home() + "/bin/major" }).waitFor();
	    new File(config.getMajor_home() + "/log").mkdir();

	    final Process process = SenseoHelper.getProcess(config,
		    new File(config.getMajor_home()), config.getMajor_home() + "/bin/first",
		    "-a", "cct+_slow", "-rt", "-jdk").start();

	    // Blocks until the script closes its standard output; only that stream is read here.
	    logOutput(process);

	    try {
		process.waitFor();
	    } catch (InterruptedException e) {
		// The script is still running, so it has no exit code to check.
		log("Interuppted Exception catched.");
		return;
	    } catch (IllegalMonitorStateException e) {
	    }
	    int exitValue = process.exitValue();
	    // Only codes above zero count as failure, e.g. exit 1 logs "execution failed. Exitcode:
	    // 1".
	    if (exitValue > 0) {
		logError("execution failed. Exitcode: " + process.exitValue());
	    }
	} catch (IOException ioe) {
	    logError(ioe.getMessage());
	} catch (InterruptedException e) {
	    log("Interuppted Exception catched.");
	} finally {
	    // Reached on every path after the claim, including the interrupt return, so the console is
	    // restored and the next run can start.
	    log("Instrumentation finished.");
	    SenseoConsole.setDefault(oldConsole);
	    stopInstrumentJob();
	}
    }

    private void logError(final String logmsg) {
	SenseoConsole.getDefault().printlnError(logmsg);
    }

    private void logOutput(Process process) throws IOException {
	InputStream stream = process.getInputStream();
	BufferedReader br = new BufferedReader(new InputStreamReader(stream));
	String line;
	// Thread.interrupted clears the interrupt status, so after stopping here the later waitFor
	// does not see that interrupt.
	while ((line = br.readLine()) != null && !Thread.interrupted()) {
	    log("MAJOR: " + line);
	}
	br.close();

    }

    private void log(String logmsg) {
	SenseoConsole.getDefault().printlnInfo(logmsg);
    }
}
