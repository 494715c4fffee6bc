/*
 * Links each package in the repository that has no parent to its parent package. The parent key is
 * found by cutting the package key at its last "/". Missing ancestors are created through
 * EntityFactory.packageWithNameFrom, stored, and linked in turn. Cancelling the monitor aborts
 * with OperationCanceledException, and the monitor is marked done either way.
 */
package ch.cydarel.scg.vera.importer;

import ch.cydarel.scg.famix.core.entities.Package;
import ch.cydarel.scg.vera.extensions.VeraImporter;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaProject;

public class PackageImporter implements VeraImporter {
	/** @see ch.cydarel.scg.vera.extensions.VeraImporter#doImport(org.eclipse.jdt.core.IJavaProject, ch.cydarel.scg.vera.model.IJavaModelRepository, org.eclipse.core.runtime.IProgressMonitor) */
	@Override
	public void doImport(IJavaProject project,
			IJavaModelRepository modelRepository, IProgressMonitor monitor) {
		if (monitor == null) monitor = new NullProgressMonitor();

		try {
			monitor.beginTask("setting up package nesting", IProgressMonitor.UNKNOWN);

			for (Package pack : modelRepository.getAll(Package.class)) {
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}

				// Packages that already have a parent are skipped, and so are those linked by an
				// earlier recursive call.
				if (pack.getParentPackage() == null) {
					createParentPackagesRec(modelRepository, pack);
				}
			}
		} finally {
			monitor.done();
		}
	}

	private void createParentPackagesRec(IJavaModelRepository modelRepository,
			Package pack)
	{
		assert pack.getParentPackage() == null;
		// Top-level packages have no parent and end the recursion.
		if (pack.isTopLevel()) return;

		String guid = pack.getGuid();
		// For the key "a/b/c" the parent key is "a/b".
		String parentGuid = guid.substring(0, guid.lastIndexOf("/"));

		if (modelRepository.contains(parentGuid)) {
			pack.setParentPackage(modelRepository.get(Package.class, parentGuid));
		} else {
			// A missing parent is created, stored and then processed itself, so "a/b/c" with no
			// ancestors stored creates "a/b" and then "a".
			Package parent = EntityFactory.packageWithNameFrom(parentGuid);

			modelRepository.add(parentGuid, parent);

			pack.setParentPackage(parent);
			createParentPackagesRec(modelRepository, parent);
		}
	}

}
