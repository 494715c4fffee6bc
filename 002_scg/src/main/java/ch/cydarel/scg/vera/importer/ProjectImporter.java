/*
 * Finds a Java project in the workspace and fills a new repository by running every registered
 * importer on it. The importers run in an order built from their declared prerequisites. Progress
 * is reported against 1000 units, shared out evenly among the importers. An unknown prerequisite
 * ID or a missing project ends the call with IllegalArgumentException.
 */
package ch.cydarel.scg.vera.importer;

import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.extensions.ImporterConfiguration;
import ch.cydarel.scg.vera.importer.dependencies.DependencyCollection;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.util.Set;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class ProjectImporter {
	private ProjectImporter() {}

	public static IJavaProject findProject(String name) {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		String workspaceLocation = workspaceRoot.getLocation().toOSString();

		IJavaProject project = JavaCore.create(workspaceRoot.getProject(name));

		// The create call may return a handle for a project that does not exist, so existence is
		// checked before returning.
		if (project != null && project.exists()) return project;

		throw new IllegalArgumentException(String.format(
				"No Java project \"%s\" in current workspace \"%s\"",
				name,
				workspaceLocation
		));
	}

	public static IJavaModelRepository getModel(IJavaProject project, IProgressMonitor monitor) throws CoreException {
		if (monitor == null) monitor = new NullProgressMonitor();

		try {
			monitor.beginTask("Populating the model repository", 1000);

			String projectName = project.getElementName();
			IJavaModelRepository modelRepository = Vera4Java.createRepo(projectName);

			Set<ImporterConfiguration> importers = Vera.collectAllImporters();

			// With no importers, the empty repository is still returned; the message is only
			// logged.
			if (importers.isEmpty()) {
				Vera.LOG.severe("WARN: no importers found");

				return modelRepository;
			}

			// Integer division: three importers get 333 units each, 999 in all, and the remainder
			// is never reported.
			int taskWork = 1000 / importers.size();

			// The groups are run one after another in the order returned, and the importers within
			// a group are run one at a time.
			for (Set<ImporterConfiguration> someIndependentImporters : createExecutionOrder(importers)) {
				for (ImporterConfiguration importerConfig : someIndependentImporters) {
					monitor.subTask(importerConfig.getTitle());
					importerConfig.getImporter().doImport(
							project,
							modelRepository,
							new SubProgressMonitor(monitor, taskWork, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
				}
			}

			return modelRepository;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Registers every configuration, then adds an edge from each importer to every prerequisite it
	 * names, and lets the collection compute the groups.
	 */
	private static Iterable<Set<ImporterConfiguration>> createExecutionOrder(Set<ImporterConfiguration> importerConfigs) {
		DependencyCollection<ImporterConfiguration> importers = new DependencyCollection<>();

		importers.addAll(importerConfigs);

		for (ImporterConfiguration current : importerConfigs) {
			for (String id : current.getIDsOfImportersThatHaveToRunFirst()) {
				ImporterConfiguration prerequisite = findById(importerConfigs, id);

				importers.addDependency(current, prerequisite);
			}
		}

		return importers.getExecutionOrder();
	}

	private static ImporterConfiguration findById(Set<ImporterConfiguration> importerConfigs, String id) {
		for (ImporterConfiguration config : importerConfigs) {
			// Linear search that returns the first configuration with the given ID; an ID that
			// matches no configuration throws.
			if (config.getId().equals(id)) return config;
		}

		throw new IllegalArgumentException("No importer found for ID '" + id + "'");
	}

}
