package ch.cydarel.scg.vera;

import ch.cydarel.scg.vera.importer.ProjectImporter;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Keeps one imported model per Java project. The public methods are synchronized, so two imports
 * never run at the same time.
 */
public class JavaModelCache {

	HashMap<IJavaProject, IJavaModelRepository> importedModels = new HashMap<IJavaProject, IJavaModelRepository>();

	private boolean importFrozen = false;

	/**
	 * Reverses the current state of importFrozen.
	 */
	public synchronized void toggleFreeze() {
		importFrozen = !importFrozen;
	}

	/**
	 * Returns a model of the given Java project. If necessary, the given project
	 * will be imported.
	 * 
	 * @param project
	 *            the Java project that is to be imported and returned
	 * @param monitor
	 *            will be notified of the imports' progress
	 * @return a model representing the passed Java project as defined by the Famix
	 *         meta model
	 * @throws CoreException
	 *             as thrown by the project import
	 */
	public synchronized IJavaModelRepository getModel(IJavaProject project, IProgressMonitor monitor)
			throws CoreException {
		assert project != null;
		if (shouldImport(project)) {
			if (monitor != null)
				monitor.setTaskName("Parsing project \"" + project.getElementName() + "\"");
			// An import replaces any earlier model stored for this project.
			importedModels.put(project, ProjectImporter.getModel(project, monitor));
		}
		return importedModels.get(project);
	}

	/**
	 * Unless frozen, every call imports the project again. The cache therefore only saves work
	 * while the import is frozen.
	 */
	private boolean shouldImport(IJavaProject project) {
		if (importFrozen && importedModels.containsKey(project))
			return false;
		return true;
	}

}
