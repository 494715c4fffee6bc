/*
 * Contract for importers that fill a model repository from a Java project while reporting progress
 * to a monitor.
 */
package ch.cydarel.scg.vera.extensions;

import ch.cydarel.scg.vera.model.IJavaModelRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;

public interface VeraImporter {

	void doImport(IJavaProject project, IJavaModelRepository modelRepository, IProgressMonitor monitor);

}
