/*
 * Links Eclipse JDT elements to Senseo's per-project storage and config, and runs external
 * processes. Going forward, an IMethod or IType supplies its project name, which selects the
 * SenseoStorage and SenseoConfig instances. The class's fully qualified name and
 * createMethodSignature then form the lookup keys. Going backward, signature strings are resolved
 * inside the project that SenseoGlobalDispatcher currently reports. The search runs from package
 * fragments in classpath order, to compilation units, to types matched by simple name, and finally
 * to methods matched by generated signature. The process helpers merge stderr into stdout, add the
 * config environment, and drain the output into the default console.
 */
package ch.cydarel.scg.senseo.utils;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.storage.items.SenseoAbstractMethod;
import ch.cydarel.scg.senseo.storage.items.SenseoClass;
import ch.cydarel.scg.senseo.storage.items.SenseoMethod;
import ch.cydarel.scg.senseo.storage.items.SenseoPackage;
import ch.cydarel.scg.senseo.storage.items.SenseoWrongPackageException;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.belviza.cct.Node;

public class SenseoHelper {

	/**
	 * Blocks until the process closes its output, so the process is nearly finished when this
	 * returns. Each line is logged as info with the context in upper case, e.g. "ant" gives "ANT:
	 * <line>". A read failure propagates as IOException.
	 */
	public static void logOutput(String context, Process process) throws IOException {
		InputStream stream = process.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		String line;
		while ((line = br.readLine()) != null) {
			SenseoConsole.getDefault().printlnInfo(context.toUpperCase() + ": " + line) ;
		}
		br.close(); stream.close();
	}
	
	/**
	 * Builds the process but does not start it; the caller must call start(). The config's
	 * environment entries replace inherited variables that have the same key. The command is
	 * logged at this point, before the caller starts it.
	 */
	public static ProcessBuilder getProcess(SenseoConfig config, File cwd, String... argument) {
		ProcessBuilder pb = new ProcessBuilder(argument);
		pb.redirectErrorStream(true);
		pb.environment().putAll(config.getEnvMap());
		pb.directory(cwd);
		SenseoConsole.getDefault().printlnInfo("PROCESS: "+pb.command().toString());		
		return pb;
	}
	

    /**
     * Create signature for given <code>IMethod</code>. The format of the <code>IMethod</code>'s signature is
	 * `NAME'`(' PARAM `)'`.
	 * `PARAM` is `,` separated list of type signatures.
	 * `NAME` is the method name. 
	 * example:  execute(double)
	 * The full signature has the format CLASSNAME'.'NAME'`(' PARAM `)'`, 
	 * where 'CLASSNAME' is a fully qualified classname. It can be created with:
	 * getClassFQNameFromMethod(method)+"."+createMethodSignature(method)
	 */
	public static String createMethodSignature(IMethod method) {
		// Example: execute with parameter types {"D", "I"} yields "execute(double, int)", with ",
		// " between types and "()" when there are none. Type arguments are dropped (List<String>
		// gives List), as in the run-time signatures the storage is keyed by.
		StringBuffer buffer = new StringBuffer(method.getElementName());
		buffer.append("(");
		String[] parameters = method.getParameterTypes();
		int length;
		// A null or empty parameter array skips the loop and gives "name()".
		if ((parameters != null) && ((length = parameters.length) > 0)) {
			for (int i = 0; i < length; i++) {
				if (i < (length - 1)) {
					buffer.append(Signature.toString(Signature.getTypeErasure(parameters[i])));
					buffer.append(", ");
				} 
				else { // no comma for last element
					buffer.append(Signature.toString(Signature.getTypeErasure(parameters[i])));
				}
			}
		}
		buffer.append(")");
		return buffer.toString();
	}
	
	/**
	 * Build a fully qualified method signature.
	 * Format is FQNAME'.'NAME'`(' PARAM `)'`.
	 */
	public static String createFullMethodSignature(IMethod method) {
		// JDT's getFullyQualifiedName() uses '$' between member types. Example: method
		// execute(double) in nested type p.Outer.Inner gives "p.Outer$Inner.execute(double)".
		return getClassFQNameFromMethod(method)+"."+createMethodSignature(method);		
	}
	
	/**
	 * Finds the class in the method's project storage, then the method by its short signature.
	 * SenseoWrongPackageException can come from the class lookup.
	 */
	public static SenseoMethod getSenseoMethod(IMethod method) throws SenseoWrongPackageException {
		return getClassFromMethod(method).getMethodPlus(createMethodSignature(method));
	}
	
	public static SenseoStorage getStorageFromMethod(IMethod method) {
		// Storage instances are keyed by Eclipse project name, so methods from the same project
		// share one SenseoStorage.
		return SenseoStorage.getInstance(method.getJavaProject().getProject().getName());
	}
	
	public static SenseoClass getClassFromMethod(IMethod method) throws SenseoWrongPackageException {
		return getStorageFromMethod(method).getSenseoClassPlus(getClassFQNameFromMethod(method));
	}
	
	public static String getClassFQNameFromMethod(IMethod method) {
		return method.getDeclaringType().getFullyQualifiedName();
	}
	
	public static SenseoStorage getStorageFromType(IType type) {
		return SenseoStorage.getInstance(type.getJavaProject().getProject().getName());
	}
	
	public static SenseoClass getClassFromType(IType type) throws SenseoWrongPackageException {
		// Uses getClassFromSignaturePlus, whereas getClassFromMethod uses getSenseoClassPlus.
		return getStorageFromType(type).getClassFromSignaturePlus(type.getFullyQualifiedName());
	}
	
	public static SenseoConfig getConfigFromType(IType type) {
	     return SenseoConfig.getSenseoConfig(type.getJavaProject().getProject().getName());		
	}

	public static SenseoConfig getConfigFromMethod(IMethod method) {
	     return SenseoConfig.getSenseoConfig(method.getJavaProject().getProject().getName());		
	}

    /**
     * Returns null when JDT reports no corresponding resource for the element, or when that query
     * throws.
     */
    public static IJavaProject getJavaProject(IJavaElement javaElement) {
            try {
                    IResource r = javaElement.getCorrespondingResource();
                    if (r == null) {
                            return null;
                    }
                    return JavaCore.create(r.getProject());
            } catch (JavaModelException e) {
                    // ignore
                    return null;
            }
    }
    
    /**
     * A null element, or one without an existing IFile resource, is ignored. The page is read on
     * the calling thread. The editor is opened later on the UI thread through asyncExec, with
     * activation on, so this returns at once. PartInitException is swallowed, so a failure to open
     * is silent.
     */
    public static void openInEditor(IJavaElement javaElement) {
            if (javaElement != null) {
                    final IWorkbenchPage page = PlatformUI.getWorkbench()
                                    .getActiveWorkbenchWindow().getActivePage();

                    final IResource resource = javaElement.getResource();
                    if (resource != null && resource.exists()) {
                            if (resource instanceof IFile) {

                                    Display.getDefault().asyncExec(
                                                    new Runnable() {
                                                            public void run() {
                                                                    try {
                                                                            IDE.openEditor(page, (IFile) resource, true);
                                                                    } catch (PartInitException e) {
                                                                            // ignore
                                                                    }
                                                            }
                                                    });
                            }
                    }
            }
    }    
    
    /**
     * Returns null when there is no current project or the lookup fails. Otherwise returns the
     * first type whose simple name equals the signature's class name without its package,
     * searching package fragments in root order.
     */
    public static IJavaElement findJavaElementForClass(String signature) {
            IJavaProject jp = SenseoGlobalDispatcher.getInstance()
                            .getCurrentProject();
            if (jp == null) {
                    return null;
            }
            // The package is taken from the class signature and passed through defixPackageName
            // before the fragments are gathered across all classpath roots. An empty fragment list
            // leaves klass null.
            List<IPackageFragment> frags = findPackageFragmentsForPackageName(SenseoPackage.defixPackageName(SenseoPackage.resolvePackageName(signature)));
            if (frags == null) {
                    return null;
            }

            IType klass = null;

            for (IPackageFragment pf : frags) {
                    // Roots are searched in classpath order, and the first fragment holding a type
                    // with the plain class name wins. Later roots are not checked.
                    klass = findClassInPackageFragment(pf, SenseoClass.getPlainClassName(signature, SenseoPackage.resolvePackageName(signature)));
                    if (klass != null) {
                            break;
                    }
            }

            return klass;
    }

    /**
     * Unlike the class lookup, packageName is used as given, without resolvePackageName or
     * defixPackageName. The fragment handle from the first classpath root is returned.
     */
    public static IJavaElement findJavaElementForPackage(String packageName) {
            IJavaProject jp = SenseoGlobalDispatcher.getInstance()
                            .getCurrentProject();
            if (jp == null) {
                    return null;
            }
            List<IPackageFragment> frags = findPackageFragmentsForPackageName(packageName);
            if ((frags == null) || (frags.size() == 0)) {
                    return null;
            }

            return frags.get(0);
    }
    /**
     * Resolves the class from the method signature in the same way as findJavaElementForClass, but
     * without defixPackageName. It then scans the type's declared methods (getMethods does not
     * include inherited ones) for one whose createMethodSignature equals the name part that
     * getNameFromSignature extracts. When no method matches, or the scan throws, the type itself
     * is returned. Null is returned only when no project is current, no fragment list could be
     * built, or no type is found.
     */
    public static IJavaElement findJavaElementForMethod(String signature) {
            IJavaProject jp = SenseoGlobalDispatcher.getInstance()
                            .getCurrentProject();
            if (jp == null) {
                    return null;
            }
            List<IPackageFragment> frags = findPackageFragmentsForPackageName(SenseoPackage.resolvePackageName(SenseoClass.getClassSignatureFromMethodSignature(signature)));
            if (frags == null) {
                    return null;
            }

            IType klass = null;

            for (IPackageFragment pf : frags) {
                    klass = findClassInPackageFragment(pf, SenseoClass.getPlainClassNameFromMethodSignature(signature));
                    if (klass != null) {
                            break;
                    }
            }

            if (klass == null) {
                    return null;
            }

            try {
                    for (IMethod method : klass.getMethods()) {
                            // Both sides must use the same "name(type, type)" form with erased
                            // types. A difference in spacing or in type spelling would fall back
                            // to returning the class.
                            if (createMethodSignature(method).equals(SenseoAbstractMethod.getNameFromSignature(signature))) {
                                    return method;
                            }
                    }
                    return klass;
            } catch (JavaModelException e) {
                    e.printStackTrace();
            }

            return klass;
    }


    /**
     * Searches the fragment's compilation units in order and returns the first type with the given
     * simple name. A JavaModelException while listing the units is logged and gives null.
     */
    private static IType findClassInPackageFragment(
                    IPackageFragment frag, String className) {

            try {
                    for (ICompilationUnit u : frag.getCompilationUnits()) {
                            IType t = lookInCompilationUnitForClass(u, className);
                            if (t != null) {
                                    return t;
                            }
                    }
            } catch (JavaModelException e) {
                    SenseoConsole.getDefault().printlnError(e.getMessage(), e);
                    return null;
            }

            return null;
    }

    private static IType lookInCompilationUnitForClass(ICompilationUnit u,
                    String className) {
            try {
                    // getAllTypes covers top-level and nested member types, so a nested class is
                    // matched by its simple name alone.
                    for (IType klass : u.getAllTypes()) {
                            if (klass.getElementName().equals(className)) {
                                    return klass;
                            }
                    }
                    return null;

            } catch (JavaModelException e) {
                    SenseoConsole.getDefault().printlnError(e.getMessage(), e);
            }

            return null;
    }


    /**
     * Returns null when no project is current or listing the roots throws.
     * getAllPackageFragmentRoots includes library archives and required projects in classpath
     * order. getPackageFragment builds a handle for each root without checking that the package
     * exists there, so the list holds one entry per root.
     */
    private static List<IPackageFragment> findPackageFragmentsForPackageName(
                    String packageName) {
            IJavaProject jp = SenseoGlobalDispatcher.getInstance()
                            .getCurrentProject();
            if (jp == null) {
                    return null;
            }

            try {
                    List<IPackageFragment> packageFragments = new ArrayList<IPackageFragment>();

                    for (IPackageFragmentRoot root : jp.getAllPackageFragmentRoots()) {
                            IPackageFragment frag = root.getPackageFragment(fixPackageNameForLookup(packageName));
                            if (frag != null) {
                                    packageFragments.add(frag);
                            }

                    }

                    return packageFragments;
            } catch (JavaModelException e) {
                    return null;
            }

    }

    private static String fixPackageNameForLookup(String name) {
            // JDT names the default package with the empty string, so Senseo's marker for the
            // default package is translated before the lookup.
            if (name.equals(SenseoPackage.DEFAULT_PACKAGE)) {
                    return "";
            }

            return name;
    }
	
	/**
	 * Get the index of the cluster a method node belongs to
	 */
	public static int getClusterIndexForNode(Node node) {
		return SenseoGlobalDispatcher.getInstance().getCurrentStorage()
		.getMetricIndexForMethodSignature(
			SenseoConfig.getSenseoConfig(
					SenseoGlobalDispatcher.getInstance().getCurrentProject().getElementName())
					.getCurrentMetric(),
			SenseoMethod.fixMethodNameParameters(node.getFullSignature()));		
	}
}
