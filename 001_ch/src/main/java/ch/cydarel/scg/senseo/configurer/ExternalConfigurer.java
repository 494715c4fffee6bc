/*
 * Starts one MajorConfigurerRun thread with a "configurer" configuration under /tmp and the
 * default console, then spins until that thread ends.
 */
package ch.cydarel.scg.senseo.configurer;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.utils.SenseoConsole;

import java.io.File;

public class ExternalConfigurer {
    public static void main(String[] args) {
	final SenseoConfig config = SenseoConfig.getSenseoConfig("configurer", new File("/tmp/"));
	final ThreadGroup group = new ThreadGroup("MajorConfigurerRun");
	config.setMain_type("MajorConfigurerRunner");
	final MajorConfigurerRun majorConfigurerRun = new MajorConfigurerRun(group, config, SenseoConsole.getDefault());
	majorConfigurerRun.start();
	while (majorConfigurerRun.isAlive());
    }
}
