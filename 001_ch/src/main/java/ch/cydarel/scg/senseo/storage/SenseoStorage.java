package ch.cydarel.scg.senseo.storage;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.storage.items.SenseoClass;
import ch.cydarel.scg.senseo.storage.items.SenseoMethod;
import ch.cydarel.scg.senseo.storage.items.SenseoPackage;
import ch.cydarel.scg.senseo.storage.items.SenseoWrongPackageException;
import ch.cydarel.scg.senseo.utils.ListUtil;
import ch.cydarel.scg.senseo.utils.SenseoConsole;
import ch.cydarel.scg.senseo.utils.clustering.Cluster;
import ch.cydarel.scg.senseo.utils.clustering.DataPoint;
import ch.cydarel.scg.senseo.utils.clustering.JCA;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.belviza.cct.CCT;
import org.belviza.cct.CCTReader;
import org.belviza.cct.Node;

/**
 * The storage model for all senseo information which is extracted from the provided CCT.
 * 
 *         This storage caches all data that is needed and offers an unified way to access the data.
 *         This has the advantage if the data is needed in different places.
 *         Should be only changed and checked if you want to change/extend the core functionality of the senseo parsing
 *         framework!
 */
public class SenseoStorage {

	private String projectName;
	private HashMap<String, SenseoPackage> packages;
	private List<CCT> ccts = new ArrayList<CCT>();

	private CCT currentCCT;
	private long nodeCount;
	private long depth;
	private long level;

	private HashMap<String, Integer> maxMethodCountCache;

	private HashMap<String, JCA> metricCluster;

	private HashMap<String, List<DataPoint>> methodCountDataSet;

	private HashMap<String, List<Cluster>> orderedMetricClusters;

	/**
	 * Maps a project name to its storage. getInstance fills this lazily, and entries are never
	 * removed in this class.
	 */
	private static HashMap<String, SenseoStorage> storages = new HashMap<String, SenseoStorage>();

	private SenseoStorage(String projectName) {
		super();
		this.packages = new HashMap<String, SenseoPackage>();
		this.projectName = projectName;
		this.maxMethodCountCache = new HashMap<String, Integer>();
		this.methodCountDataSet = new HashMap<String, List<DataPoint>>();
		this.metricCluster = new HashMap<String, JCA>();
		this.orderedMetricClusters = new HashMap<String, List<Cluster>>();
	}

	/**
	 * Forces recalculations and all data that is calculated now will only be recalculate on demand
	 */
	public synchronized void invalidate() {
		for (SenseoPackage senseoPackage : packages.values()) {
			senseoPackage.invalidate();
		}

		// All per-metric caches are dropped, so the next maximum, data set or cluster query is
		// recomputed from the current packages.
		this.maxMethodCountCache.clear();
		this.methodCountDataSet.clear();
		this.metricCluster.clear();
		this.orderedMetricClusters.clear();
	}

	@Override
	public boolean equals(Object object) {
		// Equality and hashCode rest only on the project name.
		if (object instanceof SenseoStorage) { return getProjectName().equals(
				((SenseoStorage) object).getProjectName()); }
		return false;
	}

	@Override
	public int hashCode() {
		return projectName.hashCode();
	}

	public String getProjectName() {
		return this.projectName;
	}

	public static SenseoStorage getInstance(String projectName) {
		SenseoStorage result = SenseoStorage.storages.get(projectName);

		if (result == null) {
			result = new SenseoStorage(projectName);
			SenseoStorage.addInstance(projectName, result);
		}

		return result;
	}

	/*
	 * Get Element methods
	 */
	public SenseoClass getSenseoClass(String classSignature) {
		SenseoPackage senseoPackage = getPackageFromClassSignature(classSignature);

		if (senseoPackage == null) { return null; }

		return senseoPackage.getSenseoClass(classSignature);
	}

	public SenseoPackage getPackageFromClassSignature(String classSignature) {
		return getPackage(SenseoPackage.resolvePackageName(classSignature));
	}

	/**
	 * same functionality as getPackageFromClassSignature() but it creates the package if it does not exists
	 * 
	 * @param classSignature
	 * @return
	 */
	public SenseoPackage getPackageFromClassSignaturePlus(String classSignature) {
		// A null signature gets a fresh package that is never added to the map, so each such call
		// returns a new object.
		if (classSignature == null) { return new SenseoPackage(SenseoPackage.NULL_PACKAGE, this); }

		SenseoPackage result = getPackage(SenseoPackage.resolvePackageName(classSignature));

		if (result == null) {
			result = new SenseoPackage(SenseoPackage.resolvePackageName(classSignature), this);
			addPackage(result);
		}

		return result;
	}

	protected SenseoPackage getPackage(String packageName) {
		return packages.get(packageName);
	}

	/**
	 * Same as getPackage but create it if it does not already exist!
	 */
	public SenseoPackage getPackagePlus(String packageName) {
		SenseoPackage result = getPackage(packageName);

		if (result == null) {
			result = new SenseoPackage(packageName, this);
			addPackage(result);
		}

		return result;
	}

	public SenseoClass getSenseoClassPlus(String classSignature) throws SenseoWrongPackageException {
		if (classSignature == null) { return null; }

		SenseoClass result = getSenseoClass(classSignature);

		if (result == null) {
			SenseoPackage senseoPackage = getPackagePlusFromClassSignature(classSignature);
			result = senseoPackage.getSenseoClassPlus(classSignature);
		}
		return result;
	}

	private SenseoPackage getPackagePlusFromClassSignature(String classSignature) {
		SenseoPackage senseoPackage = getPackageFromClassSignature(classSignature);

		if (senseoPackage == null) {
			senseoPackage = getPackagePlus(SenseoPackage.resolvePackageName(classSignature));
		}
		return senseoPackage;
	}

	public void dumpAllToFile(String dumpFileName) {
		for (int i = 0; i < this.ccts.size(); i++) {
			// Files are named after the CCT index. For example, "run" gives /tmp/run0.xml,
			// /tmp/run1.xml, and so on.
			dumpToFile(i, "/tmp/" + dumpFileName + String.valueOf(i) + ".xml");
		}
	}

	public synchronized void dumpToFile(int index, String path) {
		try {
			CCT cct = ccts.get(index);

			if (cct != null) {
				try (BufferedWriter out = new BufferedWriter(new FileWriter(path))) {
					XStream stream = new XStream();
					out.write(stream.toXML(cct));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void loadFromFile(String filePath) {
		try (FileInputStream in = new FileInputStream(new File(filePath))) {
			// The file is read first, so a missing or malformed one adds no entry. initNewCCT
			// appends an empty CCT, and setLatestCCT then overwrites that last slot with the one
			// read from the file. A load therefore adds exactly one entry.
			CCT cct = (CCT) createCCTReaderStream().fromXML(in);
			initNewCCT();
			setLatestCCT(cct);
			getLatestCCT().select();

			parseLatestCCT(getLatestCCT());

			SenseoGlobalDispatcher.getInstance().updateCCT(getProjectName(), getLatestCCT());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadFromFileCCT(String filePath) {
		try {
			parseLatestCCT(CCTReader.readCCT(filePath));
		} catch (SenseoWrongPackageException e) {
			e.printStackTrace();
		}
	}

	private static XStream createCCTReaderStream() {
		XStream stream = new XStream();
		XStream.setupDefaultSecurity(stream);
		// Only types in the CCT class's package and its subpackages may be deserialized. XStream's
		// default security rejects all other types.
		stream.allowTypesByWildcard(new String[] { CCT.class.getPackage().getName() + ".**" });
		return stream;
	}

	private static void addInstance(String projectName, SenseoStorage storage) {
		SenseoStorage.storages.put(projectName, storage);
	}

	private int getMetricCountRelative(String metric, int metricCount, int base) {
		// The count is scaled linearly to 0..base against the largest count over all packages,
		// then truncated. For example, base 100, max 40 and count 30 give 75. A max of 0 yields
		// base.
		if (metricCount == 0) { return 0; }
		if (getMaxMetricCount(metric) == 0) { return base; }
		return (int) ((float) base / getMaxMetricCount(metric) * metricCount);
	}

	/**
	 * 
	 * @return the maximum count of the given metric over all packages
	 */
	private int getMaxMetricCount(String metric) {
		// Cached per metric until invalidate clears it.
		if (this.maxMethodCountCache.get(metric) == null) {
			int maxCount = 0;
			int metricCount = 0;

			for (SenseoPackage senseoPackage : packages.values()) {
				metricCount = senseoPackage.getMaxMetricCount(metric);

				if (metricCount > maxCount) {
					maxCount = metricCount;
				}
			}

			this.maxMethodCountCache.put(metric, new Integer(maxCount));
		}

		return this.maxMethodCountCache.get(metric).intValue();
	}

	/**
	 * The given metricCount will be distributed on the different metric
	 * clusters and the cluster in which this metricCount value lies is
	 * returned.  
	 * 
	 * <br><br>-1 is returned if the given metricCount is below zero.<br>
	 * 0 is returned if the given metricCount is bigger than any metricCount in the system.<br>
	 * >0 is returned in all other cases, 1 means that the metricCount is bigger than
	 *    in the metric cluster 0 (which is always the smallest one)
	 * 
	 * @param metric
	 * @param metricCount
	 * @return the metric cluster index
	 */
	public int getMetricClusterIndex(String metric, int metricCount) {
		if (metricCount < 0) { return -1; }

		// Clusters are built once per metric and cached. With no packages analyseMetric builds
		// nothing, the list stays null and 0 is returned.
		if (orderedMetricClusters.get(metric) == null) {
			analyseMetric(metric);

			JCA metricClusterJCA = metricCluster.get(metric);

			if (metricClusterJCA != null) {
				orderedMetricClusters.put(metric, metricClusterJCA.getOrderedClusters());
			}
		}

		List<Cluster> clusters = orderedMetricClusters.get(metric);

		if (clusters != null) {
			for (Cluster cluster : clusters) {
				// Both bounds are inclusive. A count outside every cluster also returns 0, the
				// same as the first cluster.
				if (metricCount <= cluster.getMaxXValue() && metricCount >= cluster.getMinXValue()) { return orderedMetricClusters
						.get(metric).indexOf(cluster); }
			}
		}
		return 0;
	}

	private void analyseMetric(String metric) {
		// The analysis runs at most once per metric until invalidate clears metricCluster.
		if (metricCluster.get(metric) == null && packages.size() > 0) {
			metricCluster.put(metric, new JCA(SenseoConfig.METHOD_COUNT_BASE, SenseoConfig.METHOD_COUNT_CLUSTER_ITERATIONS, this.getMethodDataSet(metric)));
			metricCluster.get(metric).startAnalysis();
		}
	}

	private List<DataPoint> getMethodDataSet(String metric) {
		// The data points of every package are joined into one list and cached per metric.
		if (methodCountDataSet.get(metric) == null) {
			List<DataPoint> methodCountData = new ArrayList<DataPoint>();

			for (SenseoPackage senseoPackage : packages.values()) {
				methodCountData.addAll(senseoPackage.getMethodDataSet(metric));
			}

			methodCountDataSet.put(metric, methodCountData);
		}

		return methodCountDataSet.get(metric);
	}

	/**
	 * Replaces the latest CCT with the given one and parses all selected CCTs.
	 * This method has to be called after all the CCTs are loaded!
	 * 
	 * @param cct
	 *            the CCT that becomes the latest one.
	 * @throws SenseoWrongPackageException
	 */
	public synchronized void parseLatestCCT(CCT cct) throws SenseoWrongPackageException {
		setLatestCCT(cct);

		// update current cct as well
		setCurrentCCT(getLatestCCT());

		parseAllSelectedCCTs();
	}

	private void setLatestCCT(CCT cct) {
		// If CCTs exist, the last entry is replaced in place. Only when the list is empty is the
		// CCT appended, and then it is also selected.
		if (ccts.size() > 0) {
			ccts.set(Math.max(ccts.size() - 1, 0), cct);
		} else {
			ccts.add(cct);
			cct.select();
		}
	}

	private void setCurrentCCT(CCT cct) {
		this.currentCCT = cct;
	}

	public CCT initNewCCT() {
		// The new empty CCT becomes both the current and the latest one. It is not selected here.
		this.currentCCT = new CCT(null, null);
		this.ccts.add(currentCCT);
		return getLatestCCT();
	}

	/**
	 * Thought for outside use, after all ccts are loaded
	 * you can call this method and the complete cct is
	 * parsed.
	 * 
	 * @throws SenseoWrongPackageException
	 */
	public void parseAllSelectedCCTs() throws SenseoWrongPackageException {
		// Caches are cleared first so metrics reflect the reparse. Only non-null, selected CCTs
		// are parsed, in list order, and observers are notified afterwards.
		invalidate();

		// A copy is iterated, so changes to ccts during parsing do not affect this loop.
		List<CCT> list = getAllCCTs();

		Iterator<CCT> cctIter = list.iterator();

		while (cctIter.hasNext()) {
			CCT cct = cctIter.next();

			if (cct != null && cct.isSelected()) {
				parseCCT(cct);
			}
		}
		notifyObservers();
	}

	private void parseCCT(CCT cct) throws SenseoWrongPackageException {
		if (cct != null) {
			setCurrentCCT(cct);
			// Both counters start at -1 so that the root itself is not counted. A root with two
			// leaf children gives nodeCount 2 and depth 0. A chain root to a to b gives nodeCount
			// 2 and depth 1.
			this.nodeCount = -1;
			this.depth = -1;
			this.level = -1;
			parseCCTNode(currentCCT.getRoot(), null);
			currentCCT.setDepth(depth);
			currentCCT.setNodeCount(nodeCount);
		}
	}

	private void parseCCTNode(Node node, SenseoMethod sender) throws SenseoWrongPackageException {
		if (node != null) {
			nodeCount++;

			SenseoMethod method = null;

			// Nodes without a type or with an empty signature are still counted and their children
			// still walked. Those children then get a null sender.
			if (node.getType() != null && !node.getFullSignature().equals("")) {
				SenseoClass classObj = this.getSenseoClassPlus(node.getType());

				if (classObj != null) {
					method = classObj.addMethod(node, sender, this);
				}
			}

			Node lastChild = null;

			level++;
			for (Node child : node.getChildren()) {
				parseCCTNode(child, method);
				lastChild = child;
			}

			// depth is the deepest level that holds a node; the children of the root are on level 0.
			if (lastChild != null) {
				depth = Math.max(depth, level);
			}
			level--;
		}
	}

	public SenseoClass getClassByNamePlus(String classSignature) throws SenseoWrongPackageException {
		SenseoPackage senseoPackage = getPackagePlusFromClassSignature(classSignature);
		return senseoPackage.getSenseoClassByNamePlus(SenseoClass.getPlainClassName(classSignature, senseoPackage.getName()));
	}

	public SenseoClass getClassFromSignaturePlus(String classSignature) throws SenseoWrongPackageException {
		return getSenseoClassPlus(SenseoClass.getClassSignatureFromMethodSignature(classSignature));
	}

	public int getClassMaxMetricCountOfMethods(String metric, String classSignature) throws SenseoWrongPackageException {
		return getClassFromSignaturePlus(classSignature).getClassMaxMetricCountOfMethods(metric);
	}

	public void addPackage(SenseoPackage senseoPackage) {
		packages.put(senseoPackage.getKey(), senseoPackage);
	}

	public List<SenseoClass> resolveClasses(String[] classes, SenseoClass staticClass) {
		ArrayList<SenseoClass> result = new ArrayList<SenseoClass>();

		if (classes != null) {

			for (String classSignature : classes) {
				try {
					// Static signatures map to the given staticClass without a lookup. A signature
					// with the wrong package is reported and left out of the result.
					if (SenseoClass.isStaticClass(classSignature)) {
						result.add(staticClass);
					} else {
						result.add(getClassFromSignaturePlus(classSignature));
					}
				} catch (SenseoWrongPackageException e) {
					SenseoConsole.getDefault().printlnError("Wrong package for: " + classSignature);
				}
			}

			return result;
		}
		return result;
	}

	public Collection<SenseoPackage> getPackages() {
		return packages.values();
	}

	public CCT getLatestCCT() {
		return ListUtil.last(ccts);
	}

	public CCT getCCT(int index) {
		return ccts.get(index);
	}

	public int getLatestCCTNumber() {
		return ccts.size();
	}

	public void notifyObservers() {
		SenseoGlobalDispatcher.getInstance().updatedStorage(this.projectName);
	}

	public int getMetricIndexForMethodSignature(String metric, String fullSignature) {
		// A method that cannot be stored (its class in a wrong package) has no cluster: -1.
		SenseoMethod method = getMethodFromSignaturePlus(fullSignature);
		return getMetricClusterIndex(metric, method == null ? -1 : method.getMetricCount(metric));
	}

	public SenseoMethod getMethodFromSignaturePlus(String fullSignature) {
		try {
			SenseoClass senseoClass = getSenseoClassPlus(SenseoClass.getClassSignatureFromMethodSignature(fullSignature));
			return senseoClass.getMethodPlus(fullSignature);
		} catch (SenseoWrongPackageException e) {
			return null;
		}
	}

	public List<CCT> getAllCCTs() {
		return new ArrayList<CCT>(this.ccts);
	}

	public boolean isSelectedCCT(int i) {
		return this.ccts.get(i).isSelected();
	}

	public void select(int[] selectionIndices) {
		// If no index matches, the dispatcher still receives the first CCT; if several match, the
		// last one wins. An empty list makes get(0) throw.
		CCT selectedCCT = this.ccts.get(0);
		for (int i = 0; i < this.ccts.size(); i++) {
			CCT cct = this.ccts.get(i);

			if (ListUtil.isInList(i, selectionIndices)) {
				cct.select();
				selectedCCT = cct;
			} else {
				cct.deselect();
			}
		}
		SenseoGlobalDispatcher.getInstance().updateCCT(projectName, selectedCCT);
	}

	public void deleteCCT(int index) {
		// After removal the new last CCT is selected and the selection reparsed. That CCT is then
		// sent to the dispatcher even when it is null.
		this.ccts.remove(index);
		CCT cct = getLatestCCT();
		if (cct != null)
			cct.select();

		invalidate();

		// parse new CCTs
		try {
			parseAllSelectedCCTs();
		} catch (SenseoWrongPackageException e) {
			e.printStackTrace();
		}

		SenseoGlobalDispatcher.getInstance().updateCCT(projectName, cct);
	}
}
