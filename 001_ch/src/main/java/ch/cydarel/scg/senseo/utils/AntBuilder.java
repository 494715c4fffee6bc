/*
 * Compiles and packages a project with Ant. build() first writes a build file named fecbuild.xml
 * into the working directory, then runs the external "ant" command on it there, with the
 * environment variables from the project's SenseoConfig added. The process output is copied line
 * by line to the default SenseoConsole. The result is true only when Ant exits with code 0.
 */
package ch.cydarel.scg.senseo.utils;

import ch.cydarel.scg.senseo.config.SenseoConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.resources.ResourcesPlugin;

public class AntBuilder {
	public static boolean build(String mainType, File cwd, SenseoConfig config) {
		// Example: a cwd of /work/p gives /work/p/fecbuild.xml. Ant resolves relative paths
		// against the directory of the build file, so the src/ and bin/ paths inside it refer to
		// folders under cwd.
		String pathToAntFile = cwd.getPath()+"/fecbuild.xml"; 
		buildAntFile(mainType, pathToAntFile);
		
		SenseoConsole.getDefault().printlnInfo("Running ant...");

		// run ant
		ProcessBuilder pb = new ProcessBuilder("ant", "-f", pathToAntFile);
		// With stderr merged into stdout, logOutput only has to read one stream.
		pb.redirectErrorStream(true);
		// putAll adds the configured variables on top of the inherited environment and replaces
		// inherited entries that have the same key.
		pb.environment().putAll(config.getEnvMap());
		pb.directory(cwd);
		
		try {
			Process p = pb.start();
			// logOutput reads until Ant closes its output, so this call blocks until Ant is almost
			// done. Reading the output before waitFor keeps Ant from stalling on a full output
			// pipe.
			SenseoHelper.logOutput("ant", p);
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				// don't interrupt anything! :-)
			}
			
			
			if (p.exitValue() == 0) 
				return true; // success
			else {
				SenseoConsole.getDefault().printlnError("ANT: execution failed. Exitcode: "+String.valueOf(p.exitValue()));
				return false; // failure
			}
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
			
	}
	
	/**
	 * Builds a project whose default target is build plus mainType. That target depends on compile
	 * (javac src/ into bin/), jar and cleanup. Example: mainType "Foo" gives target "buildFoo" and
	 * the jar "foo.jar", whose manifest has Main-Class Foo. Cleanup then deletes the class files
	 * in bin/ and MANIFEST.MF.
	 */
	private static void buildAntFile(String mainType, String pathToAntFile) {
		SenseoConsole.getDefault().printlnInfo("Building antfile: "+pathToAntFile);

		File antfile = new File(pathToAntFile);
		ResourcesPlugin.getWorkspace();

		try {
			antfile.createNewFile();
			
			// FileWriter truncates the file, so each build replaces any earlier contents of
			// fecbuild.xml.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(antfile)));
			
			out.println("<project default=\"build"+mainType+"\">");
			out.println("  <target name=\"compile\">");
			out.println("    <javac srcdir=\"src/\"");
			out.println("    \t   destdir=\"bin/\" />");
			out.println("  </target>");

			out.println("  <target name=\"jar\" depends=\"compile\">");
			out.println("    <delete file=\""+mainType.toLowerCase()+".jar\"/>");
			out.println("    <delete file=\"MANIFEST.MF\"/>");
			out.println("    <manifest file=\"MANIFEST.MF\">");
			out.println("      <attribute name=\"Built-By\" value=\"${user.name}\"/>");
			out.println("      <attribute name=\"Main-Class\" value=\""+mainType+"\"/>");
			out.println("    </manifest>");
			
			out.println("\t <jar destfile=\""+mainType.toLowerCase()+".jar\"");
			out.println("         basedir=\"bin/\"");
			out.println("         includes=\"**/*.class\"");
			out.println("         manifest=\"MANIFEST.MF\"");
			out.println("    />");
			out.println("  </target>");

			out.println("  <target name=\"cleanup\">");
			out.println("    <delete>");
			out.println("      <fileset dir=\"bin/\" includes=\"**/*.class\"/>");
			out.println("      <fileset file=\"MANIFEST.MF\"/>");
			out.println("    </delete>");
			out.println("  </target>");
			out.println("  <target name=\"build"+mainType+"\" depends=\"compile,jar,cleanup\" />");
			out.println("</project>");
			out.close();
		
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
}
