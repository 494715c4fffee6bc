/*
 * Groups the classes of one package, keyed by class key, and answers queries over them for the
 * owning SenseoStorage. Class lookups accept full or short signatures, and the Plus variants
 * create and register a missing class after checking that the signature belongs to this package.
 * Metric data, maximum metrics and overview entries are aggregated from the classes on first
 * request and cached per metric or package; invalidate must be called after the underlying data
 * changes so these caches are rebuilt.
 */
package ch.cydarel.scg.senseo.storage.items;

import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.utils.clustering.DataPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SenseoPackage {

	public static final String DEFAULT_PACKAGE = "(default package)";
	public static final String NULL_PACKAGE = "(nullpackage)";

	private HashMap<String, SenseoClass> classes;
	private String name;
	private SenseoStorage senseoStorage;
	private HashMap<String, List<DataPoint>> methodCountDataSet;
	private HashMap<String, Integer> maxMetricCountCache;
	/**
	 * Null means not yet built; the two overview getters fill these lazily and invalidate resets
	 * them to null.
	 */
	private HashMap<String, ISenseoOverViewDAO> calleesOverviewDAOCache;
	private HashMap<String, ISenseoOverViewDAO> sendersOverviewDAOCache;
	private HashMap<String, HashMap<String, ISenseoOverViewDAO>> collaboratedInDAOCache;

	public SenseoPackage(String name, SenseoStorage storage) {
		this.name = name;
		this.classes = new HashMap<String, SenseoClass>();
		this.senseoStorage = storage;
		// A package named NULL_PACKAGE is not registered with the storage.
		if (!this.name.equals(NULL_PACKAGE)) {
			this.senseoStorage.addPackage(this);
		}
		maxMetricCountCache = new HashMap<String, Integer>();
		methodCountDataSet = new HashMap<String, List<DataPoint>>();
		collaboratedInDAOCache = new HashMap<String, HashMap<String, ISenseoOverViewDAO>>();
	}

	public Collection<SenseoClass> getClasses() {
		return classes.values();
	}

	public void addClasses(SenseoClass senseoClass) {
		classes.put(senseoClass.getKey(), senseoClass);
	}

	public String getName() {
		return name;
	}

	/**
	 * Invalidates every class first, then drops all package-level caches so the next query
	 * recomputes from the classes.
	 */
	public void invalidate() {
		for (SenseoClass senseoClass : classes.values()) {
			senseoClass.invalidate();
		}
		methodCountDataSet.clear();
		maxMetricCountCache.clear();
		sendersOverviewDAOCache = null;
		calleesOverviewDAOCache = null;
		collaboratedInDAOCache.clear();
	}

	/**
	 * Takes everything before the first dot, e.g. "a.b.C" gives "a"; a name without a dot falls
	 * into DEFAULT_PACKAGE.
	 */
	public static String resolveTopLevelPackageName(String classSignature) {
		if (classSignature == null) {
			return null;
		}
		if (classSignature.contains(".")) {
			return classSignature.substring(0, classSignature.indexOf("."));
		} else {
			return DEFAULT_PACKAGE;
		}
	}

	/**
	 * Strips the last dot segment, e.g. "a.b.C" gives "a.b"; a signature containing "(" is first
	 * reduced to its class signature, and one starting with DEFAULT_PACKAGE or lacking a dot
	 * yields DEFAULT_PACKAGE.
	 */
	public static String resolvePackageName(String classSignature) {

		if (classSignature == null) {
			return null;
		}

		if (classSignature.startsWith(DEFAULT_PACKAGE)) {
			return DEFAULT_PACKAGE;
		} else if (classSignature.contains("(")) {
			classSignature = SenseoClass
					.getClassSignatureFromMethodSignature(classSignature);
		}

		if (classSignature.contains(".")) {
			return classSignature.substring(0,
					classSignature.lastIndexOf("."));
		} else {
			return DEFAULT_PACKAGE;
		}
	}

	/**
	 * Removes every occurrence of this package's name plus a dot, so "a.b.C" in package "a.b"
	 * becomes "C" before resolveClassName; returns null when absent and never creates a class.
	 */
	public SenseoClass getSenseoClass(String classSignature) {
		String pureClassSignature = classSignature.replace(this.getName() + ".",
				"");
		return classes.get(SenseoClass.resolveClassName(pureClassSignature));
	}

	/**
	 * For a nested name like "A$B$C" the class before the first dollar sign, "A", is looked up
	 * through the storage; a name without a dollar sign has no parent and gives null.
	 */
	public SenseoClass getParentClass(String classname)
			throws SenseoWrongPackageException {
		if (!classname.contains("$")) {
			return null;
		}

		return senseoStorage.getClassFromSignaturePlus(classname.substring(0,
				classname.indexOf("$")));
	}

	public void putClass(SenseoClass senseoClass) {
		classes.put(senseoClass.getKey(), senseoClass);
	}

	public String getKey() {
		return getName();
	}

	/**
	 * @return The senseo storage instance associated with this package.
	 */
	public SenseoStorage getSenseoStorage() {
		return senseoStorage;
	}

	/**
	 * Concatenates each class's data set for the metric and caches it; the cached list itself is
	 * returned, so a caller's changes persist until invalidate.
	 */
	public List<DataPoint> getMethodDataSet(String metric) {
		if (methodCountDataSet.get(metric) == null) {
			List<DataPoint> methodCountData = new ArrayList<DataPoint>();
			for (SenseoClass senseoClass : classes.values()) {
				methodCountData.addAll(senseoClass.getMethodDataSet(metric));
			}
			methodCountDataSet.put(metric, methodCountData);
		}
		return methodCountDataSet.get(metric);
	}

	/**
	 * Maximum of the per-class maxima, cached per metric; with no classes the result is -1.
	 */
	public int getMaxMetricCount(String metric) {
		if (maxMetricCountCache.get(metric) == null) {
			int maxMetricCount = -1;
			int metricCount = -1;
			for (SenseoClass senseoClass : classes.values()) {
				metricCount = senseoClass.getMaxMetricCount(metric);
				if (metricCount > maxMetricCount) {
					maxMetricCount = metricCount;
				}
			}
			maxMetricCountCache.put(metric, maxMetricCount);
		}
		return maxMetricCountCache.get(metric);
	}

	/**
	 * Linear scan for the first key equal to the resolved name or ending in a dot plus it; HashMap
	 * order decides which key wins when several qualify, and null means none matched.
	 */
	public SenseoClass getSenseoClassByName(String className) {
		className = SenseoClass.resolveClassName(className);
		SenseoClass result = null;
		for (String classKey : classes.keySet()) {
			if (classKey.endsWith("." + className) || classKey.equals(className)) {
				result = getSenseoClass(classKey);
				break;
			}
		}
		return result;
	}

	/**
	 * Falls back to getSenseoClassPlus with the name qualified by this package, which creates the
	 * class if it is still absent.
	 */
	public SenseoClass getSenseoClassByNamePlus(String className)
			throws SenseoWrongPackageException {
		SenseoClass result = getSenseoClassByName(className);
		if (result == null) {
			result = getSenseoClassPlus(getName() + "." + className);
		}
		return result;
	}

	public SenseoClass getSenseoClassPlus(String classSignature)
			throws SenseoWrongPackageException {
		if (classSignature == null) {
			return null;
		}
		// Only signatures whose package resolves exactly to this package's name pass; e.g. package
		// "a.b" accepts "a.b.C" but throws for "a.b.c.D".
		if (!this.getName().equals(resolvePackageName(classSignature))) {
			throw new SenseoWrongPackageException(this, classSignature);
		}
		String pureClassSignature = SenseoClass.resolveClassName(classSignature);
		SenseoClass classObj = null;
		if (pureClassSignature != null) {
			classObj = getSenseoClass(pureClassSignature);
			// A missing class is created with this package as owner and stored, so repeated calls
			// return the same object.
			if (classObj == null) {
				classObj = new SenseoClass(pureClassSignature, this);
				putClass(classObj);
			}
		}
		return classObj;
	}

	public String getSignatureName() {
		return defixPackageName(name);
	}

	public static String fixPackageName(String packageName) {
		if (packageName.equals("")) {
			return DEFAULT_PACKAGE;
		}
		return packageName;
	}

	/**
	 * Rolls each class's callee entries up by the callee's package, summing counts: callees Y (3)
	 * and Z (2) in package p give one entry for p with 5. Every entry must be a
	 * SenseoClassOverviewDAO or the cast fails. A new list is returned each time, but its entries
	 * are the cached objects.
	 */
	public List<ISenseoOverViewDAO> getCalleesOverviewDAO() {
		if (calleesOverviewDAOCache == null) {
			calleesOverviewDAOCache = new HashMap<String, ISenseoOverViewDAO>();
			for (SenseoClass senseoClass : classes.values()) {
				for (ISenseoOverViewDAO classOverviewDAO : senseoClass
						.getCalleesOverviewDAO()) {
					SenseoPackage senseoPackage = ((SenseoClassOverviewDAO) classOverviewDAO)
							.getClassObj().getSenseoPackage();
					ISenseoOverViewDAO packageOverviewDAO = calleesOverviewDAOCache
							.get(senseoPackage.getKey());
					if (packageOverviewDAO == null) {
						packageOverviewDAO = new SenseoPackageOverviewDAO(
								senseoPackage, classOverviewDAO.getCount());
						calleesOverviewDAOCache.put(senseoPackage.getKey(),
								packageOverviewDAO);
					} else {
						packageOverviewDAO.addCount(classOverviewDAO.getCount());
					}
				}
			}
		}
		return new ArrayList<ISenseoOverViewDAO>(calleesOverviewDAOCache
				.values());
	}

	/**
	 * Same roll-up as getCalleesOverviewDAO, applied to sender entries and cached separately.
	 */
	public List<ISenseoOverViewDAO> getSendersOverviewDAO() {
		if (sendersOverviewDAOCache == null) {
			sendersOverviewDAOCache = new HashMap<String, ISenseoOverViewDAO>();
			for (SenseoClass senseoClass : classes.values()) {
				for (ISenseoOverViewDAO classOverviewDAO : senseoClass
						.getSendersOverviewDAO()) {
					SenseoPackage senseoPackage = ((SenseoClassOverviewDAO) classOverviewDAO)
							.getClassObj().getSenseoPackage();
					ISenseoOverViewDAO packageOverviewDAO = sendersOverviewDAOCache
							.get(senseoPackage.getKey());
					if (packageOverviewDAO == null) {
						packageOverviewDAO = new SenseoPackageOverviewDAO(
								senseoPackage, classOverviewDAO.getCount());
						sendersOverviewDAOCache.put(senseoPackage.getKey(),
								packageOverviewDAO);
					} else {
						packageOverviewDAO.addCount(classOverviewDAO.getCount());
					}
				}
			}
		}
		return new ArrayList<ISenseoOverViewDAO>(sendersOverviewDAOCache
				.values());
	}

	public static String defixPackageName(String packageName) {
		if (packageName.equals(DEFAULT_PACKAGE)) {
			return "";
		}
		return packageName;
	}

	/**
	 * Collects the classes of the named package that any class here calls or is called by, merging
	 * callee and sender counts per class: Y seen as callee with 3 and as sender with 4 yields one
	 * entry with 7. Fresh SenseoClassOverviewDAO objects keep addCount from altering class-level
	 * entries; the result is cached per package name until invalidate.
	 */
	public List<ISenseoOverViewDAO> getCollaboratedClassesIn(String packageName) {
		if (collaboratedInDAOCache.get(packageName) == null) {
			HashMap<String, ISenseoOverViewDAO> result = new HashMap<String, ISenseoOverViewDAO>();
			for (SenseoClass senseoClass : classes.values()) {
				for (ISenseoOverViewDAO classOverviewDAO : senseoClass
						.getCalleesOverviewDAO()) {
					SenseoPackage senseoPackage = ((SenseoClassOverviewDAO) classOverviewDAO)
							.getClassObj().getSenseoPackage();
					if (senseoPackage.getName().equals(packageName)) {
						SenseoClass senseoClassObj = ((SenseoClassOverviewDAO) classOverviewDAO)
								.getClassObj();
						if (result.get(senseoClassObj.getKey()) == null) {
							SenseoClassOverviewDAO classDAO = new SenseoClassOverviewDAO(
									((SenseoClassOverviewDAO) classOverviewDAO)
											.getClassObj(),
									classOverviewDAO.getCount());
							result.put(classDAO.getClassObj().getKey(), classDAO);
						} else {
							result.get(senseoClassObj.getKey())
									.addCount(
											classOverviewDAO.getCount());
						}
					}
				}
			}
			for (SenseoClass senseoClass : classes.values()) {
				for (ISenseoOverViewDAO classOverviewDAO : senseoClass
						.getSendersOverviewDAO()) {
					SenseoPackage senseoPackage = ((SenseoClassOverviewDAO) classOverviewDAO)
							.getClassObj().getSenseoPackage();
					if (senseoPackage.getName().equals(packageName)) {
						SenseoClass senseoClassObj = ((SenseoClassOverviewDAO) classOverviewDAO)
								.getClassObj();
						if (result.get(senseoClassObj.getKey()) == null) {
							SenseoClassOverviewDAO classDAO = new SenseoClassOverviewDAO(
									((SenseoClassOverviewDAO) classOverviewDAO)
											.getClassObj(),
									classOverviewDAO.getCount());
							result.put(classDAO.getClassObj().getKey(), classDAO);
						} else {
							result.get(senseoClassObj.getKey())
									.addCount(
											classOverviewDAO.getCount());
						}
					}
				}
			}
			collaboratedInDAOCache.put(packageName, result);
		}
		return new ArrayList<ISenseoOverViewDAO>(collaboratedInDAOCache
				.get(packageName).values());

	}
}
