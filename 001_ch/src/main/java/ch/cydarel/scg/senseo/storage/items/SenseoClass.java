package ch.cydarel.scg.senseo.storage.items;

import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.utils.clustering.DataPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.belviza.cct.Node;

/**
 * The class that stores the data of one class.
 * 
 */
public class SenseoClass {

	public static String VOID_CLASS = "void";

	/**
	 * The method map that contains {@link SenseoMethod}s that are part of this
	 * class.
	 */
	private HashMap<String, SenseoMethod> methods = new HashMap<String, SenseoMethod>();

	/**
	 * Helper HashMap with classes defined in this class.
	 */
	private HashMap<String, SenseoClass> children = new HashMap<String, SenseoClass>();

	/**
	 * Store the SenseoPackage data for quick access.
	 */
	private SenseoPackage senseoPackage;

	/**
	 * Contains the name of this class.
	 */
	private String classname;

	/**
	 * The parent class of this class.
	 */
	private SenseoClass parent = null;

	/**
	 * Caches of computed values per metric, cleared by {@link #invalidate()}.
	 */
	private HashMap<String, Integer> classMaxMetricCountCache;
	private HashMap<String, List<DataPoint>> methodCountDataSet;
	private HashMap<String, Integer> maxMetricCountCache;

	/**
	 * Both maps stay null until the matching overview getter first builds them.
	 */
	private HashMap<String, ISenseoOverViewDAO> calleesOverviewDAOCache;
	private HashMap<String, ISenseoOverViewDAO> sendersOverviewDAOCache;

	/**
	 * Keyed by the className passed to getCollaboratedMethodsIn.
	 */
	private HashMap<String, HashMap<String, ISenseoOverViewDAO>> collaboratedInDAOCache;

	/**
	 * Creates a new SenseoClass object.
	 * 
	 * @param classname
	 *            name of the class
	 * @param senseoPackage
	 *            instance of the {@link SenseoPackage} this class is added to
	 * @throws SenseoWrongPackageException
	 */
	public SenseoClass(String classname, SenseoPackage senseoPackage) throws SenseoWrongPackageException {
		super();

		// save the given classname
		this.classname = getPlainClassName(classname, senseoPackage.getName());

		// look if an outer class exists and if so get its object to add the
		// inner class.
		this.parent = senseoPackage.getParentClass(classname);

		// classname must be set first, because addChildClass keys this child by getKey().
		// addChildClass also sets parent again.
		if (this.parent != null) {
			this.parent.addChildClass(this);
		}

		// store the senseo package to the instance
		this.setSenseoPackage(senseoPackage);

		// register this class to the package of the instance
		this.getSenseoPackage().putClass(this);

		// initialize the max metric hash map
		this.maxMetricCountCache = new HashMap<String, Integer>();

		// initialize the map that holds the max counts per metric
		this.classMaxMetricCountCache = new HashMap<String, Integer>();

		// initialize the data point map
		this.methodCountDataSet = new HashMap<String, List<DataPoint>>();

		this.collaboratedInDAOCache = new HashMap<String, HashMap<String, ISenseoOverViewDAO>>();
	}

	/**
	 * Matches equals, which compares getKey(), i.e. the package-relative name. Classes with the
	 * same plain name in different packages are therefore equal.
	 */
	public int hashCode() {
		return this.classname.hashCode();
	}

	/**
	 * @return the name of this class.
	 */
	public String getClassname() {
		return this.classname;
	}

	/**
	 * @return returns the whole signature of the class, e.g.
	 *         ch.cydarel.test.MyClass
	 */
	public String getClassSignature() {
		String packageSig = this.getSenseoPackage().getSignatureName();

		if (packageSig != "") {
			return packageSig + "." + this.getClassname();
		} else {
			return this.getClassname();
		}
	}

	/**
	 * Get the method object of this class with the given signature.
	 * 
	 * @param methodSignature
	 *            signature of the method (e.g."void ask()")
	 * @return the method that has the given method name or null if none exist
	 */
	public SenseoMethod getMethod(String methodSignature) {
		return this.methods.get(this.fixMethodKey(SenseoMethod.getNameFromSignature(methodSignature)));
	}

	/**
	 * Method get that assigns an empty method if not method item exists.
	 * 
	 * @param methodSignature
	 *            method name of the method
	 * @return the SenseoMethod that belongs to the given method signature
	 * @throws SenseoWrongPackageException
	 */
	public SenseoMethod getMethodPlus(String methodSignature) throws SenseoWrongPackageException {
		SenseoMethod result = this.getMethod(methodSignature);

		if (result == null) {
			// On a miss, the new method is built from the whole signature with constructors
			// renamed, then stored under the key it reports.
			result = new SenseoMethod(this, this.fixMethodKey(methodSignature), this.getSenseoPackage()
					.getSenseoStorage());
			this.putMethod(result);
		}

		return result;
	}

	/**
	 * Replaces the constructor name "&lt;init&gt;" in a method key with the
	 * name of this class.
	 * 
	 * @param methodKey
	 * @return a unique name for this
	 */
	private String fixMethodKey(String methodKey) {
		// For class "Foo", the key "<init>(int)" becomes "Foo(int)".
		if (methodKey.contains("<init>")) {
			return methodKey.replace("<init>", this.classname);
		}
		return methodKey;
	}

	/**
	 * Adds a given method to this SenseoClass. A previously stored method with
	 * the same key is replaced.
	 * 
	 * @param method
	 *            the object to store
	 */
	public void putMethod(SenseoMethod method) {
		// A method with the same key replaces the earlier one.
		this.methods.put(method.getKey(), method);
	}

	/**
	 * Clears the cached values of this class and invalidates its methods.
	 */
	public void invalidate() {
		this.classMaxMetricCountCache.clear();
		this.methodCountDataSet.clear();
		this.maxMetricCountCache.clear();
		// Set to null rather than cleared, so the next overview getter rebuilds the map. Child
		// classes are not invalidated here.
		this.calleesOverviewDAOCache = null;
		this.sendersOverviewDAOCache = null;
		this.collaboratedInDAOCache.clear();

		// update the methods
		for (String method : this.methods.keySet()) {
			this.methods.get(method).invalidate();
		}
	}

	/**
	 * @return the key of the class (full signature)
	 */
	public String getKey() {
		return this.getClassname();
	}

	/**
	 * Adds a new method to this class
	 * 
	 * @param node
	 *            the node(method) that should be added
	 * @param sender
	 *            the sender of the node
	 * @throws SenseoWrongPackageException
	 *             if the receiving class is not part of this SenseoClass
	 *             instance
	 * @return the method reference
	 */
	public SenseoMethod addMethod(Node node, SenseoMethod sender, SenseoStorage storage)
			throws SenseoWrongPackageException {
		SenseoMethod currentMethod = null;
		// Nodes without a full signature are skipped, and null is returned.
		if (node.getFullSignature() != null) {
			// get current method for incrementing its counts
			currentMethod = this.getMethodPlus(SenseoMethod.fixMethodNameParameters(node.getFullSignature()));
			// The static receiver is overwritten on every call for this method.
			currentMethod.setStaticReceiver(storage.getSenseoClassPlus(node.getType()));
			// get or create the edge that will be incremented
			if (sender != null) {
				// Without a sender no edge is created, and only the method itself is registered.
				SenseoMethodEdge currentMethodEdge = currentMethod.getCalleeMethodPlus(sender);

				// add the configuration
				currentMethodEdge.addConfiguration(SenseoMethodEdgeConfiguration.parseConfiguration(node, storage));
			}
		}

		return currentMethod;
	}

	/**
	 * Two SenseoClass objects are equal, if their class keys are equal. (The
	 * hashKeys are then surely also equal.)
	 * 
	 * @param anObject
	 *            the object whose equality will be tested
	 * @return true if the two objects are equal the objects are not equal
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object anObject) {
		if (anObject instanceof SenseoClass) {
			// Only the package-relative name is compared, so the package plays no part in
			// equality.
			return this.getKey().equals(((SenseoClass) anObject).getKey());
		} else {
			return false;
		}
	}

	public static String resolveClassName(String className) {
		// A null name returns null. A name that is empty after trimming and removing braces and
		// ";" also returns null.
		if (className == null) {
			return className;
		}

		String newClassName = className.trim();

		newClassName = newClassName.replace("{", "");
		newClassName = newClassName.replace("}", "");
		newClassName = newClassName.replace(";", "");

		if (newClassName.equals("")) {
			return null;
		}

		// Each leading "[" is moved to a trailing "[]". Worked example: "[[Ljava.lang.String;"
		// loses ";", becomes "Ljava.lang.String[][]", then the "L" cut below gives
		// "java.lang.String[]", and the bracket removal gives "java.lang.String".
		while (newClassName.startsWith("[")) {
			newClassName = newClassName.replaceFirst("\\[", "") + "[]";
		}

		// The charAt(0) call is reached only for non-empty text, because an empty result returned
		// null above. "[D" becomes "D[]" and then "double[]". replace swaps every "D", but at this
		// point the name is "D" plus brackets only.
		if (newClassName.charAt(0) == 'D' && newClassName.length() > 1 && newClassName.charAt(1) == '[') {
			newClassName = newClassName.replace("D", "double");
		}

		if (newClassName.startsWith("L") && newClassName.endsWith("[]")) {
			newClassName = newClassName.substring(1, newClassName.length() - 2);
		}
		// replace drops all "[]" pairs at once, so the result is always the element type without
		// array brackets.
		while (newClassName.endsWith("[]")) {
			newClassName = newClassName.replace("[]", "");
		}

		// An unbracketed "Ljava.lang.Object" escapes the "L" cut and is shortened here to the simple
		// name "Object".
		newClassName = newClassName.replace("Ljava.lang.Object", "Object");

		return newClassName;
	}

	/**
	 * @return this class name with removed brackets. e.g org.test.Test (long
	 *         name) Test (shortName)
	 */
	public String getShortName() {
		String shortenedName;
		// "org.test.Outer$Inner" gives "Outer$Inner" and then "Inner". Without a "." or "$",
		// indexOf gives -1, so nothing is cut.
		shortenedName = this.classname.substring(this.classname.lastIndexOf(".") + 1);
		return shortenedName.substring(shortenedName.indexOf("$") + 1);
	}

	/**
	 * @return the methods of this class.
	 */
	public List<SenseoMethod> getMethods() {
		// A copy in HashMap order, so callers cannot change the method map through it.
		return new ArrayList<SenseoMethod>(this.methods.values());
	}

	/**
	 * Returns the max metric count of this class.
	 * 
	 * @return max metric count of this class
	 */
	public int getClassMaxMetricCountOfMethods(String metric) {
		// Starts at 0, so the result is never negative, and it includes child classes recursively.
		// Children cache their own values, which invalidate() on this class does not clear.
		if (this.classMaxMetricCountCache.get(metric) == null) {
			int classMaxMetricCount = 0;
			// check class max metric
			for (SenseoMethod method : this.getMethods()) {
				if (method.getMetricCount(metric) > classMaxMetricCount) {
					classMaxMetricCount = method.getMetricCount(metric);
				}
			}

			// check childs class max metric
			if (this.children != null) {
				for (SenseoClass classObj : this.children.values()) {
					int classMax = classObj.getClassMaxMetricCountOfMethods(metric);
					if (classMax > classMaxMetricCount) {
						classMaxMetricCount = classMax;
					}
				}
			}

			// put the found max in this class to the cache
			this.classMaxMetricCountCache.put(metric, classMaxMetricCount);
		}
		return this.classMaxMetricCountCache.get(metric);
	}

	/**
	 * Adds a child classes to this class.
	 * 
	 * @param classObj
	 *            the class that should be assigned as child of this class
	 */
	public void addChildClass(SenseoClass classObj) {
		if (this.children == null) {
			this.children = new HashMap<String, SenseoClass>();
		}

		this.children.put(classObj.getKey(), classObj);
		// also set the parent of the child to this class
		classObj.setParent(this);
	}

	/**
	 * Returns a list of classes that are children of this class.
	 * 
	 * @return the list of child classes
	 */
	public List<SenseoClass> getChildrenClasses() {
		return new ArrayList<SenseoClass>(this.children.values());
	}

	/**
	 * Returns the parent class.
	 * 
	 * @return the parent class.
	 */
	public SenseoClass getParent() {
		return this.parent;
	}

	/**
	 * Sets the parent class.
	 * 
	 * @param senseoClass
	 *            the class that should be set as parent
	 */
	private void setParent(SenseoClass senseoClass) {
		this.parent = senseoClass;
	}

	/**
	 * @return true if this class is an inner class
	 */
	public boolean isInnerClass() {
		if (this.parent != null) {
			return true;
		} else {
			return false;
		}
	}

	public static String getClassSignatureFromMethodSignature(String signature) {
		if (signature == null) {
			return null;
		}

		String newSignature = signature.trim();

		// first look if a return value exists
		if (signature.indexOf(" ") < signature.indexOf("(")) {
			// resolve the return value
			String returnValue = SenseoAbstractMethod.getReturnValueFromSignature(newSignature);
			if (returnValue != null) {
				// replace removes every occurrence of the return type followed by a space, not
				// only the leading one.
				newSignature = newSignature.replace(SenseoAbstractMethod.getReturnValueFromSignature(newSignature)
						+ " ", "");
			}
		}

		// cut off the method name and the parameters
		if (newSignature.contains("(")) {
			// Constructors end the class part at ".<init>", e.g. "a.b.C.<init>(int)" gives
			// "a.b.C".
			if (newSignature.contains(".<init>")) {
				return newSignature.substring(0, newSignature.indexOf(".<init>"));
			}

			// Keeps the text before the first "(" and cuts at its last dot, e.g. "a.b.C.m(x.Y)"
			// gives "a.b.C". Dots inside the parameters are ignored. A signature with no dot
			// before "(" makes substring(0, -1) throw StringIndexOutOfBoundsException.
			return newSignature.substring(0, newSignature.substring(0, newSignature.indexOf("(")).lastIndexOf("."));
		} else {
			return newSignature;
		}
	}

	/**
	 * One data point per method, in HashMap order. The cached list itself is returned, not a copy.
	 */
	public List<DataPoint> getMethodDataSet(String metric) {
		if (this.methodCountDataSet.get(metric) == null) {
			List<DataPoint> methodCountData = new ArrayList<DataPoint>();
			for (SenseoMethod method : this.getMethods()) {
				methodCountData.add(new DataPoint(method.getMetricCount(metric), method.getFullSignatureWithClass()));
			}
			this.methodCountDataSet.put(metric, methodCountData);
		}
		return this.methodCountDataSet.get(metric);
	}

	/**
	 * Retrieves the max metric call count (e.g. calledCountAll) in all in this
	 * class contained methods
	 */
	public int getMaxMetricCount(String metric) {
		if (this.maxMetricCountCache.get(metric) == null) {
			// Starting at -1 makes a class without methods report -1. Child classes are not
			// included here, unlike in getClassMaxMetricCountOfMethods.
			int maxMetricCount = -1;
			int metricCount = -1;
			for (SenseoMethod method : this.getMethods()) {
				metricCount = method.getMetricCount(metric);
				if (metricCount > maxMetricCount) {
					maxMetricCount = metricCount;
				}
			}
			this.maxMetricCountCache.put(metric, maxMetricCount);
		}
		return this.maxMetricCountCache.get(metric);
	}

	/**
	 * Method to resolve a class name form a class signature.
	 * 
	 * @param classSignature
	 *            the signature of the class
	 * @param packageName
	 *            the name of the package
	 * @return the name of the class without the package name
	 */
	public static String getPlainClassName(String classSignature, String packageName) {
		// The appended "." keeps package "ch.cydarel.test" from matching "ch.cydarel.testing.X".
		if (classSignature.startsWith(packageName + ".")) {
			return classSignature.substring((packageName + ".").length());
		} else {
			return classSignature;
		}
	}

	/**
	 * Checks whether a class signature is a static class.
	 * 
	 * @param classSignature
	 *            the signature of the class
	 * @return true if this is a static class
	 */
	public static boolean isStaticClass(String classSignature) {
		if (classSignature != null) {
			// "<static>" is a literal marker name, not a real class.
			return classSignature.equals("<static>");
		} else {
			return false;
		}
	}

	/**
	 * Method to get the plain class name from a given method signature.
	 * 
	 * @param methodSignature
	 *            the method signature
	 * @return the plain class name
	 */
	public static String getPlainClassNameFromMethodSignature(String methodSignature) {
		String classSignature = SenseoClass.getClassSignatureFromMethodSignature(methodSignature);
		// The package is resolved from the class signature itself.
		return SenseoClass.getPlainClassName(classSignature, SenseoPackage.resolvePackageName(classSignature));
	}

	/**
	 * @return the list of senseo overview DAOs with all called methods as
	 *         collaboration items
	 */
	public List<ISenseoOverViewDAO> getCalleesOverviewDAO() {
		// if no calleesOverviewDAO has been calculated -> calculate it
		if (this.calleesOverviewDAOCache == null) {
			// A null cache means not yet computed, and invalidate() resets it to null. For each
			// callee the method adds: the callee's class with its call count, the dynamic argument
			// types with their counts, 1 per declared argument class, and 1 for a declared return
			// type that is non-void and not from a constructor. It also adds the observed return
			// types with their counts. Everything merges by class key, so one class can collect
			// counts from several roles.
			this.calleesOverviewDAOCache = new HashMap<String, ISenseoOverViewDAO>();

			for (SenseoMethod method : this.methods.values()) {
				for (ISenseoOverViewDAO methodOverviewDAO : method.getCalleesOverviewDAO()) {
					SenseoClass senseoClass = ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod()
							.getClassObj();

					ISenseoOverViewDAO classOverviewDAO = this.calleesOverviewDAOCache.get(senseoClass.getKey());
					if (classOverviewDAO == null) {
						classOverviewDAO = new SenseoClassOverviewDAO(senseoClass, methodOverviewDAO.getCount());
						this.calleesOverviewDAOCache.put(senseoClass.getKey(), classOverviewDAO);
					} else {
						classOverviewDAO.addCount(methodOverviewDAO.getCount());
					}

					for (SenseoClassCountDAO argument : ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod()
							.getDynamicArgumentConfiguration().values()) {
						classOverviewDAO = this.calleesOverviewDAOCache.get(argument.getType().getKey());

						if (classOverviewDAO == null) {
							classOverviewDAO = new SenseoClassOverviewDAO(argument.getType(), argument.getCount());
							// argument.getKey() is argument.getType().getKey(), so this put uses
							// the same key as the lookup above. The return type loop below relies
							// on the same equality.
							this.calleesOverviewDAOCache.put(argument.getKey(), classOverviewDAO);
						} else {
							classOverviewDAO.addCount(argument.getCount());
						}
					}

					for (SenseoClass argument : ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod()
							.getArguments()) {
						classOverviewDAO = this.calleesOverviewDAOCache.get(argument.getKey());

						if (classOverviewDAO == null) {
							classOverviewDAO = new SenseoClassOverviewDAO(argument, 1);
							this.calleesOverviewDAOCache.put(argument.getKey(), classOverviewDAO);
						} else {
							classOverviewDAO.addCount(1);
						}
					}

					if (!((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().isConstructor()
							&& !((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().getReturnValue().isVoid()) {
						classOverviewDAO = this.calleesOverviewDAOCache
								.get(((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().getReturnValue().getKey());

						if (classOverviewDAO == null) {
							classOverviewDAO = new SenseoClassOverviewDAO(((SenseoMethodOverviewDAO) methodOverviewDAO)
									.getMethod().getReturnValue(), 1);
							this.calleesOverviewDAOCache.put(
									((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().getReturnValue().getKey(),
									classOverviewDAO);
						} else {
							classOverviewDAO.addCount(1);
						}
					}

					for (SenseoClassCountDAO returnValue : ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod()
							.getReturnValues().values()) {
						classOverviewDAO = this.calleesOverviewDAOCache.get(returnValue.getKey());

						if (classOverviewDAO == null) {
							classOverviewDAO = new SenseoClassOverviewDAO(returnValue.getType(), returnValue.getCount());
							this.calleesOverviewDAOCache.put(returnValue.getType().getKey(), classOverviewDAO);
						} else {
							classOverviewDAO.addCount(returnValue.getCount());
						}
					}
				}
			}
		}

		// A fresh list in HashMap order, so callers cannot change the cache through it.
		return new ArrayList<ISenseoOverViewDAO>(this.calleesOverviewDAOCache.values());
	}

	public boolean isVoid() {
		return this.classname.equals(SenseoClass.VOID_CLASS);
	}

	/**
	 * @return a list of SenseoOverViewDAOs that contain all senders with the
	 *         call count of this class
	 */
	public List<ISenseoOverViewDAO> getSendersOverviewDAO() {
		// if no sendersOverviewDAO has been calculated -> calculate it
		if (this.sendersOverviewDAOCache == null) {
			// Built exactly like the callees overview, but walking each method's senders.
			this.sendersOverviewDAOCache = new HashMap<String, ISenseoOverViewDAO>();

			for (SenseoMethod method : this.methods.values()) {
				for (ISenseoOverViewDAO methodOverviewDAO : method.getSendersOverviewDAO()) {
					SenseoClass senseoClass = ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().getClassObj();

					ISenseoOverViewDAO classOverviewDAO = this.sendersOverviewDAOCache.get(senseoClass.getKey());
					if (classOverviewDAO == null) {
						classOverviewDAO = new SenseoClassOverviewDAO(senseoClass, methodOverviewDAO.getCount());
						this.sendersOverviewDAOCache.put(senseoClass.getKey(), classOverviewDAO);
					} else {
						classOverviewDAO.addCount(methodOverviewDAO.getCount());
					}

					for (SenseoClassCountDAO argument : ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod()
							.getDynamicArgumentConfiguration().values()) {
						classOverviewDAO = this.sendersOverviewDAOCache.get(argument.getType().getKey());

						if (classOverviewDAO == null) {
							classOverviewDAO = new SenseoClassOverviewDAO(argument.getType(), argument.getCount());
							this.sendersOverviewDAOCache.put(argument.getKey(), classOverviewDAO);
						} else {
							classOverviewDAO.addCount(argument.getCount());
						}
					}

					for (SenseoClass argument : ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod()
							.getArguments()) {
						classOverviewDAO = this.sendersOverviewDAOCache.get(argument.getKey());

						if (classOverviewDAO == null) {
							classOverviewDAO = new SenseoClassOverviewDAO(argument, 1);
							this.sendersOverviewDAOCache.put(argument.getKey(), classOverviewDAO);
						} else {
							classOverviewDAO.addCount(1);
						}
					}

					if (!((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().isConstructor()
							&& !((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().getReturnValue().isVoid()) {
						classOverviewDAO = this.sendersOverviewDAOCache
								.get(((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().getReturnValue().getKey());

						if (classOverviewDAO == null) {
							classOverviewDAO = new SenseoClassOverviewDAO(((SenseoMethodOverviewDAO) methodOverviewDAO)
									.getMethod().getReturnValue(), 1);
							this.sendersOverviewDAOCache.put(
									((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().getReturnValue().getKey(),
									classOverviewDAO);
						} else {
							classOverviewDAO.addCount(1);
						}
					}

					for (SenseoClassCountDAO returnValue : ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod()
							.getReturnValues().values()) {
						classOverviewDAO = this.sendersOverviewDAOCache.get(returnValue.getKey());

						if (classOverviewDAO == null) {
							classOverviewDAO = new SenseoClassOverviewDAO(returnValue.getType(), returnValue.getCount());
							this.sendersOverviewDAOCache.put(returnValue.getType().getKey(), classOverviewDAO);
						} else {
							classOverviewDAO.addCount(returnValue.getCount());
						}
					}
				}
			}
		}

		return new ArrayList<ISenseoOverViewDAO>(this.sendersOverviewDAOCache.values());
	}

	/**
	 * Sets a class as the semantical package link this class belongs to.
	 * 
	 * @param senseoPackage
	 *            the package to where this class belongs
	 */
	private void setSenseoPackage(SenseoPackage senseoPackage) {
		this.senseoPackage = senseoPackage;
	}

	/**
	 * @return the package that holds this class
	 */
	public SenseoPackage getSenseoPackage() {
		return this.senseoPackage;
	}

	public List<ISenseoOverViewDAO> getCollaboratedMethodsIn(String className) {
		// Cached per className and compared against the full class signature, not the plain name.
		// invalidate() clears this map. Callees are merged first, then senders, and a method seen
		// in both gets the summed count.
		if (this.collaboratedInDAOCache.get(className) == null) {
			HashMap<String, ISenseoOverViewDAO> result = new HashMap<String, ISenseoOverViewDAO>();

			for (SenseoMethod senseoMethod : this.methods.values()) {
				for (ISenseoOverViewDAO methodOverviewDAO : senseoMethod.getCalleesOverviewDAO()) {
					SenseoClass senseoClass = ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().getClassObj();
					if (senseoClass.getClassSignature().equals(className)) {
						SenseoMethod senseoMethodObj = ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod();
						if (result.get(senseoMethodObj.getKey()) == null) {
							// A fresh DAO is built so that the addCount calls below change only
							// this result, not the method's own overview objects.
							SenseoMethodOverviewDAO methodDAO = new SenseoMethodOverviewDAO(
									((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod(),
									methodOverviewDAO.getCount());
							result.put(methodDAO.getMethod().getKey(), methodDAO);
						} else {
							result.get(senseoMethodObj.getKey()).addCount(
									methodOverviewDAO.getCount());
						}
					}
				}
			}

			for (SenseoMethod senseoMethod : this.methods.values()) {
				for (ISenseoOverViewDAO methodOverviewDAO : senseoMethod.getSendersOverviewDAO()) {
					SenseoClass senseoClass = ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod().getClassObj();
					if (senseoClass.getClassSignature().equals(className)) {
						SenseoMethod senseoMethodObj = ((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod();
						if (result.get(senseoMethodObj.getKey()) == null) {
							SenseoMethodOverviewDAO methodDAO = new SenseoMethodOverviewDAO(
									((SenseoMethodOverviewDAO) methodOverviewDAO).getMethod(),
									methodOverviewDAO.getCount());
							result.put(methodDAO.getMethod().getKey(), methodDAO);
						} else {
							result.get(senseoMethodObj.getKey()).addCount(
									methodOverviewDAO.getCount());
						}
					}
				}
			}

			this.collaboratedInDAOCache.put(className, result);
		}

		return new ArrayList<ISenseoOverViewDAO>(this.collaboratedInDAOCache.get(className).values());
	}
}
