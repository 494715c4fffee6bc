/*
 * Runs a SenseoConfig and a SocketReaderManager for one project outside any other launcher. Port,
 * project name and aspects come from system properties, and usage is printed with exit code 1 when
 * the project is missing. The config is filled in and dumped to file before the manager starts.
 */
package ch.cydarel.scg.senseo.storage;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.launcher.runners.SocketReaderManager;

import java.io.File;

public class SenseoExternalRunner {

	public static void main(String[] args) {
		String ferrariPortString = System.getProperty("org.valvobex.port", "9999");
		String projectName = System.getProperty("ch.cydarel.scg.senseo.project");

		String aspects = System.getProperty("ch.cydarel.scg.senseo.aspects", SenseoConfig.MAJOR_ASPECTS_DEFAULT);

		if (projectName == null) {
			System.out.println("Usage: java [-Dorg.valvobex.port=<port>] [-Dch.cydarel.scg.senseo.aspects=<aspects>] -Dch.cydarel.scg.senseo.project=<projectname> SenseoExternalRunner");
			System.exit(1);
		}

		// A non-numeric port property throws NumberFormatException here, before any config is
		// built.
		int port = Integer.parseInt(ferrariPortString);
		String sandboxPath = "/tmp/";

		File sandbox = new File(sandboxPath);

		SenseoConfig config = SenseoConfig.getSenseoConfig(projectName, sandbox);

		ThreadGroup group = new ThreadGroup("ExternalSenseo");

		config.setFerrari_port(port);
		config.setMain_type("ExternalRunner");
		config.setMajor_aspects(aspects);

		config.dumpToFile();

		SocketReaderManager socketReaderManager = new SocketReaderManager(group, config);
		socketReaderManager.start();

		// Busy-waits until the manager is no longer alive, so main returns only after it ends.
		while (socketReaderManager.isAlive()) {
		}
	}
}
