package ch.cydarel.scg.senseo.utils.listeners;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.launcher.runners.SocketReaderManager;
import ch.cydarel.scg.senseo.storage.SenseoStorage;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.belviza.cct.CCT;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Hands the changes of metric, storage, calling context tree and active element on to the views
 * and editors that listen, and keeps the Java project the user works in. Updates that come from
 * other threads (the socket readers) reach the listeners on the display thread when a workbench
 * runs; without one (the command-line entries) they are handed on directly.
 */
public class SenseoGlobalDispatcher {

	private static SenseoGlobalDispatcher instance;

	private final List<ISenseoMetricListener> metricListeners = new CopyOnWriteArrayList<ISenseoMetricListener>();
	private final Map<String, List<ISenseoStorageListener>> storageListeners = new ConcurrentHashMap<String, List<ISenseoStorageListener>>();
	private final List<ISenseoCCTUpdateListener> cctListeners = new CopyOnWriteArrayList<ISenseoCCTUpdateListener>();
	private final List<ISenseoProjectUpdateListener> projectListeners = new CopyOnWriteArrayList<ISenseoProjectUpdateListener>();
	private final List<ISenseoMethodUpdateListener> methodListeners = new CopyOnWriteArrayList<ISenseoMethodUpdateListener>();
	private final List<ISenseoClassUpdateListener> classListeners = new CopyOnWriteArrayList<ISenseoClassUpdateListener>();
	private final List<ISenseoPackageUpdateListener> packageListeners = new CopyOnWriteArrayList<ISenseoPackageUpdateListener>();

	private IJavaProject currentProject;

	/**
	 * The projects whose socket reader manager runs.
	 */
	private final Set<String> receivingProjects = ConcurrentHashMap.newKeySet();

	public static synchronized SenseoGlobalDispatcher getInstance() {
		if (instance == null) {
			instance = new SenseoGlobalDispatcher();
		}
		return instance;
	}

	public void addMetricListener(ISenseoMetricListener listener) {
		metricListeners.add(listener);
	}

	public void deleteMetricListener(ISenseoMetricListener listener) {
		metricListeners.remove(listener);
	}

	public void updateMetric(final String metric) {
		handOn(metricListeners, listener -> listener.updateCurrentMetric(metric));
	}

	/**
	 * The listener hears only of the storage of the given project.
	 */
	public void addStorageListener(String projectName, ISenseoStorageListener listener) {
		storageListeners.computeIfAbsent(projectName, k -> new CopyOnWriteArrayList<ISenseoStorageListener>()).add(listener);
	}

	public void deleteStorageListener(String projectName, ISenseoStorageListener listener) {
		final List<ISenseoStorageListener> listeners = storageListeners.get(projectName);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public void updatedStorage(String projectName) {
		final List<ISenseoStorageListener> listeners = storageListeners.get(projectName);
		if (listeners != null) {
			handOn(listeners, listener -> listener.updatedStorage());
		}
	}

	public void addCCTListener(ISenseoCCTUpdateListener listener) {
		cctListeners.add(listener);
	}

	public void deleteCCTListener(ISenseoCCTUpdateListener listener) {
		cctListeners.remove(listener);
	}

	public void updateCCT(final String projectName, final CCT cct) {
		handOn(cctListeners, listener -> listener.updateCCT(projectName, cct));
	}

	public void addProjectListener(ISenseoProjectUpdateListener listener) {
		projectListeners.add(listener);
	}

	public void addMethodListener(ISenseoMethodUpdateListener listener) {
		methodListeners.add(listener);
	}

	public void addClassListener(ISenseoClassUpdateListener listener) {
		classListeners.add(listener);
	}

	public void addPackageListener(ISenseoPackageUpdateListener listener) {
		packageListeners.add(listener);
	}

	public void deleteProjectListener(ISenseoProjectUpdateListener listener) {
		projectListeners.remove(listener);
	}

	public void deleteMethodListener(ISenseoMethodUpdateListener listener) {
		methodListeners.remove(listener);
	}

	public void deleteClassListener(ISenseoClassUpdateListener listener) {
		classListeners.remove(listener);
	}

	public void deletePackageListener(ISenseoPackageUpdateListener listener) {
		packageListeners.remove(listener);
	}

	public void updateMethod(final String methodName) {
		handOn(methodListeners, listener -> listener.updateActiveMethod(methodName));
	}

	public void updateClass(final String className) {
		handOn(classListeners, listener -> listener.updateActiveClass(className));
	}

	public void updatePackage(final String packageName) {
		handOn(packageListeners, listener -> listener.updateActivePackage(packageName));
	}

	/**
	 * Makes the given project the current one; the project listeners hear of it only when the
	 * project changes. The first time a project comes, a socket reader manager starts receiving
	 * its run-time data on the port of its config, with the project's folder as working folder.
	 */
	public void registerJavaProject(IJavaProject javaProject) {
		if (javaProject == null || javaProject.equals(currentProject)) {
			return;
		}
		currentProject = javaProject;
		final String projectName = javaProject.getElementName();
		if (receivingProjects.add(projectName)) {
			new SocketReaderManager(new ThreadGroup("Senseo " + projectName), SenseoConfig.getSenseoConfig(projectName,
					javaProject.getProject().getLocation().toFile())).start();
		}
		handOn(projectListeners, listener -> listener.updateActiveProject(projectName));
	}

	public IJavaProject getCurrentProject() {
		return currentProject;
	}

	/**
	 * The storage of the current project, or null while there is none.
	 */
	public SenseoStorage getCurrentStorage() {
		if (currentProject == null) {
			return null;
		}
		return SenseoStorage.getInstance(currentProject.getElementName());
	}

	private static <L> void handOn(final List<L> listeners, final Consumer<L> update) {
		runInDisplayThread(() -> listeners.forEach(update));
	}

	private static void runInDisplayThread(Runnable runnable) {
		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
		if (display == null || display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}
}
