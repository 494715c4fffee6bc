package ch.cydarel.scg.senseo.configurer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.utils.SenseoConsole;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Test;

/**
 * Runs after package, with -Dsenseo.major naming the major/ folder that package laid out (pom.xml).
 */
public class ExternalConfigurerIT {

	@Test
	public void runsFirstAndLogsItsLines() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			ExternalConfigurer.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String lines = log.toString();
		assertTrue(lines, lines.contains("MAJOR: aspect set cct+_slow: "));
		assertTrue(lines, lines.contains("MAJOR: runtime: weaver "));
		assertTrue(lines, lines.contains("MAJOR: prepared: "));
		// the scripts are made executable, but not writable by any other user
		File first = new File(System.getProperty("senseo.major"), "major/bin/first");
		assertTrue(first.canExecute());
		assertFalse(Files.getPosixFilePermissions(first.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	/**
	 * A run whose wait for the script is interrupted still ends as a run, so a later one starts.
	 */
	@Test
	public void anInterruptedRunLetsTheNextOneStart() throws Exception {
		File home = Files.createTempDirectory("major").toFile();
		File bin = new File(home, "bin");
		bin.mkdir();
		Files.write(new File(bin, "first").toPath(), "#!/bin/sh\nexec >/dev/null 2>&1\nsleep 3\n".getBytes());
		new File(bin, "major").createNewFile();
		SenseoConfig config = SenseoConfig.getSenseoConfig("interrupted", home);
		config.setMajor_home(home.getPath());
		MajorConfigurerRun run = new MajorConfigurerRun(new ThreadGroup("interrupted"), config, SenseoConsole.getDefault());
		run.start();
		Thread.sleep(1000);
		run.interrupt();
		run.join(10000);
		assertFalse(run.isAlive());
		assertFalse(MajorConfigurerRun.instrumentJobRunning());
	}
}
