package ch.cydarel.scg.senseo.configurer;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Runs after package, with -Dsenseo.major naming the major/ folder that package laid out (pom.xml).
 */
public class ExternalConfigurerIT {

	@Test
	public void runsFirstAndLogsItsLines() {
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
	}
}
