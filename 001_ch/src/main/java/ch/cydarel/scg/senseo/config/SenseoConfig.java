/*
 * Holds one mutable settings object per project name, cached in a static map, giving paths, ports,
 * aspect selection and the current metric for running the profiling tools. Static defaults are
 * built once, when the class loads, from the plug-in's resolved major/ folder, so they depend on
 * whether the plug-in has started by then. getEnvMap turns the instance's String fields into an
 * environment-variable map keyed by upper-cased field name. The selected metric is shared across
 * all cached configs through setGlobalCurrentMetric, which then notifies the global dispatcher
 * once. Colour tables and metric labels are built lazily on first use.
 */
package ch.cydarel.scg.senseo.config;

import ch.cydarel.scg.senseo.Senseo;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SenseoConfig {

	// PATHS
	public static final String MAJOR_HOME_DEFAULT = getMajorPath() + "major";
	public static final String AJUDI_HOME_DEFAULT = getMajorPath() + "/major";
	public static final String SSUDI_HOME_DEFAULT = getMajorPath() + "/major/ss-udi";
	public static final String FERARRI_HOME_DEFAULT = getMajorPath() + "/major/ferrari";
	public static final String SENSEO_HOME_DEFAULT = getMajorPath();
	public static final String MHOME = getMajorPath() + "/major";
	public static final String ANT_HOME_DEFAULT = getMajorPath() + "/ant";
	public static final String JAVA_HOME_DEFAULT = System.getProperty("user.home") + "/java/current";
	public static final String ASPECTJ_HOME_DEFAULT = getMajorPath() + "/aspectj";
	public static final String ASPECTPATH = getMajorPath() + "/major/lib/aspects";
	public static final String BCEL_PATH_DEFAULT = getMajorPath() + "/bcel-5.2/bcel-5.2.jar";

	// JARS
	public static final String BCEL_JAR_DEFAULT = "bcel-5.2.jar";

	// IDENTIFIERS
	public static final String FERARRI_HOME_IDENTIFIER = "FERRARI_HOME";
	public static final String SENSEO_HOME_IDENTIFIER = "SENSEO_HOME";
	public static final String ANT_HOME_IDENTIFIER = "ANT_HOME";
	public static final String JAVA_HOME_IDENTIFIER = "JAVA_HOME";
	public static final String ASPECTJ_HOME_IDENTIFIER = "ASPECTJ_HOME";
	public static final String ASPECTJPATH_IDENTIFIER = "ASPECTJPATH";
	public static final String BCEL_PATH_IDENTIFIER = "BCEL_PATH";
	public static final String MAJOR_HOME_IDENTIFIER = "MAJOR_HOME";
	public static final String AJUDI_HOME_IDENTIFIER = "AJUDI_HOME";
	public static final String SSUDI_HOME_IDENTIFIER = "SSUDI_HOME";
	public static final String MAJOR_OS_IDENTIFIER = "MAJOR_OS";
	public static final String BCEL_JAR_IDENTIFIER = "BCEL_JAR";

	// major aspects
	public static final String MAJOR_ASPECTS_DEFAULT = "cct+_slow";
	public static final String MAJOR_ASPECTS_IDENTIFIER = "MAJOR_ASPECTS";

	// ferrari
	public static final int FERRARI_PORT_DEFAULT = 9999;
	public static final String FERRARI_PORT_IDENTIFIER = "FERRARI_PORT";
	public static final String FERRARI_INTERVAL_DEFAULT = "5000";
	public static final String FERRARI_INTERVAL_IDENTIFIER = "FERRARI_INTERVAL";

	// Misc
	public static final String PROJECT_IDENTIFIER = "PROJECT";
	public static final int METHOD_COUNT_CLUSTER_ITERATIONS = 1000;
	public static final int METHOD_COUNT_BASE = 6;

	private static Color[] RULER_COLORS;
	private static Color[] RULER_SMALL_COLORS;
	private static HashMap<String, String> METRIC_CALLER_IDENTIFIER;

	/**
	 * Instance defaults copy the static defaults, so every new config starts from the same paths
	 * until a setter overrides them.
	 */
	private String ferrari_home = FERARRI_HOME_DEFAULT;
	private String senseo_home = SENSEO_HOME_DEFAULT;
	private String ant_home = ANT_HOME_DEFAULT;
	private String java_home = JAVA_HOME_DEFAULT;
	private String aspectj_home = ASPECTJ_HOME_DEFAULT;
	private String bcel_path = BCEL_PATH_DEFAULT;
	private String major_home = MAJOR_HOME_DEFAULT;
	private String ajudi_home = AJUDI_HOME_DEFAULT;
	private String ssudi_home = SSUDI_HOME_DEFAULT;
	private String aspectjpath = ASPECTPATH;
	private String bcel_jar = BCEL_JAR_DEFAULT;
	private String major_os;
	private String path = "";
	private String os;
	private String classpath = "";
	private File cwd;
	private String major_aspects = MAJOR_ASPECTS_DEFAULT;
	private int ferrari_port = FERRARI_PORT_DEFAULT;
	private String ferrari_interval = FERRARI_INTERVAL_DEFAULT;
	private String main_type;
	private String projectName;
	private boolean dumpToFile = true;
	private String current_metric = "sendersInvocationCount";

	/**
	 * Cache keyed by project name; entries are never removed, so a config and its settings live
	 * for the rest of the session.
	 */
	private static HashMap<String, SenseoConfig> configs = new HashMap<String, SenseoConfig>();

	/**
	 * Returns the cached config and overwrites its working directory on every call, so the last
	 * caller's cwd wins for that project.
	 */
	public static SenseoConfig getSenseoConfig(String projectName, File cwd) {
		SenseoConfig senseOConfig = getSenseoConfig(projectName);
		senseOConfig.setCwd(cwd);
		return senseOConfig;
	}

	/**
	 * The catch also covers Senseo.getDefault() returning null when the plug-in is not running: then the
	 * system property senseo.major names the plug-in's major/ folder (ending in "/").
	 */
	private static String getMajorPath() {
		// If the plug-in is not running, getDefault() is null and the call throws, which sends
		// control to the system-property fallback.
		try {
			return Senseo.getDefault().getMajorPath();
		} catch (final Exception e) {
			return System.getProperty("senseo.major", "/Users/developer/Documents/workspace/ch.cydarel.scg.senseo/major/");
		}
	}

	private void setCwd(File cwd) {
		this.cwd = cwd;
	}

	/**
	 * Creates and caches a config on first request; later calls with the same name return that
	 * same object, so setters made by one caller are seen by all.
	 */
	public static SenseoConfig getSenseoConfig(String projectName) {

		SenseoConfig senseoConfig = configs.get(projectName);
		if (senseoConfig == null) {
			senseoConfig = new SenseoConfig(projectName);
			configs.put(projectName, senseoConfig);
		}
		return senseoConfig;
	}

	private SenseoConfig(String projectName) {
		// An empty name is rejected here; a null name gets past the map lookup and fails at equals
		// with a NullPointerException.
		if (projectName.equals("")) {
			throw new RuntimeException("Empty Projectname!");
		}

		// os keeps the raw lower-cased name, while major_os holds the value the tools expect after
		// convertOSName.
		os = System.getProperty("os.name").toLowerCase();
		major_os = convertOSName(System.getProperty("os.name").toLowerCase());
		this.projectName = projectName;
	}

	private String convertOSName(String osName) {
		String result = "";
		// Only an exact "mac os x" maps to "darwin"; any other name, for example "windows 10",
		// becomes "linux".
		if (osName.equals("mac os x")) {
			result = "darwin";
		} else {
			// assume linux
			result = "linux";
		}
		return result;
	}

	private SenseoConfig(File cwd, String projectName) {
		this(projectName);
		this.cwd = cwd;
	}

	public Map<String, String> getEnvMap() {

		// classpath and path are rebuilt on each call from the current home settings, so later
		// setter changes show up the next time the map is built.
		classpath = getAspectj_home() + "/lib/aspectjrt.jar:aspect.jar:"
				+ System.getenv("CLASSPATH");

		// Puts the tool bin directories in front of the inherited PATH in this order: java, major,
		// aspectj, ant.
		path = getJava_home() + "/bin:" + getMajor_home() + "/bin:"
				+ getAspectj_home() + "/bin:" + getAnt_home() + "/bin:"
				+ System.getenv("PATH");

		Map<String, String> result = new HashMap<String, String>();
		// Reflection walks every declared field, static constants included, so a new String field
		// is exported automatically under its upper-cased name.
		for (Field field : SenseoConfig.class.getDeclaredFields()) {

			try {

				// Colour tables and the metric label map are skipped by name; any new field whose
				// name contains RULER_ or METRIC_ is skipped too.
				if (field.getName().contains("RULER_")
						|| field.getName().contains("METRIC_")) {
					continue;
				}
				// Only non-null String values are exported, so ferrari_port, dumpToFile, cwd and
				// configs are left out; a null field such as an unset main_type makes getClass
				// throw, and the whole call fails with a RuntimeException.
				if (field.get(this).getClass() == String.class) {
					// For example ferrari_home becomes FERRARI_HOME, the same key as
					// FERARRI_HOME_IDENTIFIER, and constants such as JAVA_HOME_IDENTIFIER are
					// exported under their own names.
					result.put(field.getName().toUpperCase(),
							(String) field.get(this));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		}
		return result;
	}

	public String getFerrari_home() {
		return ferrari_home;
	}

	public void setFerrari_home(String ferrari_home) {
		this.ferrari_home = ferrari_home;
	}

	public String getAnt_home() {
		return ant_home;
	}

	public void setAnt_home(String ant_home) {
		this.ant_home = ant_home;
	}

	public String getJava_home() {
		return java_home;
	}

	public void setJava_home(String java_home) {
		this.java_home = java_home;
	}

	public String getAspectj_home() {
		return aspectj_home;
	}

	public void setAspectj_home(String aspectj_home) {
		this.aspectj_home = aspectj_home;
	}

	public String getBcel_path() {
		return bcel_path;
	}

	public void setBcel_path(String bcel_path) {
		this.bcel_path = bcel_path;
	}

	public String getMajor_aspects() {
		return major_aspects;
	}

	public String getPath() {
		return path;
	}

	public String getOs() {
		return os;
	}

	public String getClasspath() {
		return classpath;
	}

	public File getCwd() {
		return cwd;
	}

	public void setMajor_aspects(String major_aspects) {
		this.major_aspects = major_aspects;
	}

	public void setFerrari_port(int ferrari_port) {
		this.ferrari_port = ferrari_port;
	}

	public int getFerrari_port() {
		return ferrari_port;
	}

	public void setFerrari_interval(String ferrari_interval) {
		this.ferrari_interval = ferrari_interval;
	}

	public String getFerrari_interval() {
		return ferrari_interval;
	}

	public void setMain_type(String mainType) {
		this.main_type = mainType;
	}

	public String getMain_type() {
		return main_type;
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * Only ever sets the flag to true; nothing in this class sets it to false.
	 */
	public void dumpToFile() {
		dumpToFile = true;
	}

	public boolean getDumpToFile() {
		return dumpToFile;
	}

	/**
	 * True only when the aspects string is exactly the default value.
	 */
	public boolean getIsCCTFormat() {
		return major_aspects.equals("cct+_slow");
	}

	public void setMajor_home(String major_home) {
		this.major_home = major_home;

	}

	public String getMajor_home() {
		return major_home;
	}

	public String getMajor_os() {
		return major_os;
	}

	public void setAjudi_home(String ajudi_home) {
		this.ajudi_home = ajudi_home;
	}

	public String getAjudi_home() {
		return ajudi_home;
	}

	public void setSSUDI_HOME(String ssudi_home) {
		this.ssudi_home = ssudi_home;
	}

	public String getSudi_home() {

		return ssudi_home;
	}

	public void setBcel_jar(String bcel_jar) {
		this.bcel_jar = bcel_jar;
	}

	public String getBcel_jar() {
		return bcel_jar;
	}

	public void setAspectjpath(String aspectjpath) {
		this.aspectjpath = aspectjpath;
	}

	public String getAspectjpath() {
		return aspectjpath;
	}

	// For now:
	// method count 0-1: 0
	// method count 2-3: 1
	// method count >=4: 2
	// method count <=-1: last color
	public static Color getSmallMetricColor(int metric) {
		// TODO Dynamically return colors, from a range that is specified in
		// METHOD_COUNT_CLUSTER_ITERATIONS and METHOD_COUNT_BASE

		// Makes sure the small ruler colors are initialized
		getRulerSmallColor(0);
		// Negative metrics get the last entry, index 3 with the current four-colour table.
		if (metric < 0) {
			return getRulerSmallColor(RULER_SMALL_COLORS.length - 1);
		}
		if (metric < 2) {
			return getRulerSmallColor(0);
		}
		if (metric > 3) {
			return getRulerSmallColor(2);
		}
		return getRulerSmallColor(1);
	}

	public static String getMetricIdentifierString(String metric) {
		// Returns null for a metric name not in the table.
		return getMetricStringHashMap().get(metric);
	}

	private static HashMap<String, String> getMetricStringHashMap() {
		// Built on first use; invocationCount and sendersInvocationCount share one label.
		if (METRIC_CALLER_IDENTIFIER == null) {
			METRIC_CALLER_IDENTIFIER = new HashMap<String, String>();
			METRIC_CALLER_IDENTIFIER.put("invocationCount",
					"Number of invocations");
			METRIC_CALLER_IDENTIFIER.put("sendersInvocationCount",
					"Number of invocations");
			METRIC_CALLER_IDENTIFIER.put("calleeInvocationCount",
					"Number of invoked methods");
			METRIC_CALLER_IDENTIFIER.put("objectCount",
					"Number of created objects");
			METRIC_CALLER_IDENTIFIER.put("objectSize",
					"Size of all created objects");
		}
		return METRIC_CALLER_IDENTIFIER;
	}

	public String getCurrentMetricIdentifierString() {
		// With the default metric sendersInvocationCount this yields "Number of invocations".
		return getMetricIdentifierString(getCurrentMetric());
	}

	public String getCurrentMetric() {
		return current_metric;
	}

	private void setCurrentMetric(String metric) {
		current_metric = metric;
	}

	/**
	 * Valid indices are 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static Color getRulerColor(int i) {
		if (RULER_COLORS == null) {
			// From 0, 6 items
			final Color[] rulerColors = { new Color(0, 0, 255),
					new Color(0, 223, 255), new Color(191, 255, 63),
					new Color(255, 255, 0), new Color(255, 62, 0),
					new Color(214, 0, 0) };
			RULER_COLORS = rulerColors;
		}
		return RULER_COLORS[i];
	}

	/**
	 * Valid indices are 0 to 3; getSmallMetricColor relies on calling this once first, because it
	 * reads RULER_SMALL_COLORS.length.
	 */
	public static Color getRulerSmallColor(int i) {
		if (RULER_SMALL_COLORS == null) {
			// From 0, 4 items
			final Color[] rulerSmallColors = { new Color(128, 0, 255),
					new Color(255, 255, 0), new Color(255, 0, 128),
					new Color(225, 255, 255) };
			RULER_SMALL_COLORS = rulerSmallColors;
		}
		return RULER_SMALL_COLORS[i];
	}

	/**
	 * Sets the metric on every cached config, then notifies only once through whichever config was
	 * visited last; with no configs cached nothing is notified.
	 */
	public static void setGlobalCurrentMetric(String metric) {
		SenseoConfig config = null;
		for (SenseoConfig sc : configs.values()) {
			sc.setCurrentMetric(metric);
			config = sc;
		}
		if (config != null) {
			config.notifyMetricObservers();
		}
	}

	private void notifyMetricObservers() {
		// Sends the metric just stored, which equals the argument given to setGlobalCurrentMetric,
		// so it does not matter which config sends it.
		SenseoGlobalDispatcher.getInstance().updateMetric(current_metric);
	}

	public void setSenseo_home(String senseo_home) {
		this.senseo_home = senseo_home;
	}

	public String getSenseo_home() {
		return senseo_home;
	}
}
