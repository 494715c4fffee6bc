/*
 * Contract for visualizers that render a model repository while reporting progress to a monitor,
 * and supply an SWT control for a parent composite.
 */
package ch.cydarel.scg.vera.extensions;

import ch.cydarel.scg.vera.model.IJavaModelRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface VeraVisualizer {

	void visualize( IJavaModelRepository modelRepository, IProgressMonitor monitor );
	Control getSWTControl( Composite parent );
}
