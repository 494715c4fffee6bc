package ch.cydarel.scg.vera.view.jMondrian;

import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.vera.extensions.VeraVisualizer;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lrg.jMondrian.figures.Figure;
import lrg.jMondrian.view.ShapeElementFactory;
import lrg.jMondrian.view.ViewRenderer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>Base class for all visualizations based on jMondrian.</p>
 */
public abstract class JMondrianVisualizer implements VeraVisualizer {

	private final JMondrianEmbedder embedder = new JMondrianEmbedder();
	/**
	 * This shell is set by getSWTControl and used as the parent of the dialogs opened by
	 * VeraMouseListener, so getSWTControl must be called before visualize.
	 */
	private Shell shell;

	/**
	 * Returns the SWT control in which the return value of {@link #getVisualization(IJavaModelRepository, IProgressMonitor)}
	 * is displayed. This control should be added to the SWT control hierarchy of the view instance
	 * by whom this method is called.
	 * Precondition: this method was not invoked before.
	 */
	public final Control getSWTControl(Composite parent) {
		shell = parent.getShell();
		return embedder.createControl(parent);
	}

	/**
	 * getVisualization builds the figure and showVisualization renders it, so all GUI work stays
	 * out of the subclass.
	 */
	public final void visualize(IJavaModelRepository model, IProgressMonitor monitor) {
		showVisualization(getVisualization(model, monitor));
	}

	/**
	 * <p>Returns the visualization as a jMondrian figure.</p>
	 * <p>This method should not perform any GUI related work; in particular  
	 * {@link Figure#renderOn(lrg.jMondrian.view.ViewRenderer)} should not be called.
	 * That happens in a later stage.</p>
	 * @param model the model to be visualized
	 * @param monitor a progress monitor to be used by this method.
	 * If <code>monitor</code> is <code>null</code>, then a NullProgressMonitor should be used.
	 */
	protected abstract Figure<IJavaModelRepository> getVisualization(IJavaModelRepository model, IProgressMonitor monitor);

	/**
	 * Renders the visualization on a ViewRenderer and embeds the ViewRenderer
	 * in a Swing component which can then be shown.
	 */
	private void showVisualization(Figure<IJavaModelRepository> figure) {
		assert shell != null;

		JPanel visualization = new JPanel(true);
		// The single space keeps the label one line high while no entity is under the cursor.
		final JLabel status = new JLabel(" ");
		visualization.setLayout(new BorderLayout());
		visualization.add(status, BorderLayout.NORTH);

		final ViewRenderer renderer = new ViewRenderer("ch.cydarel.scg.vera.visualizations_view");
		renderer.addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent e) {
				ShapeElementFactory shapes = renderer.getShapeFactory();
				// Every rendered entity must be a NamedEntity, otherwise hovering over it throws
				// ClassCastException.
				NamedEntity entity = (NamedEntity)shapes.findEntity(e.getX(), e.getY());
				String info = " ";
				if (entity != null) {
					info += entity.getName();
				}
				status.setText(info);
				// Revalidating the parent lets the layout adapt when the label text changes width.
				status.getParent().validate();
			}

			public void mouseDragged(MouseEvent e) {
				// ignore
			}
		});
		renderer.addMouseListener(new VeraMouseListener(renderer, shell));
		// Rendering happens here, not in getVisualization, as that method's contract requires.
		figure.renderOn(renderer);
		visualization.add(new JScrollPane(renderer), BorderLayout.CENTER);
		embedder.setContent(visualization);
	}

	@Override
	public String toString() {
		// For example "PackagesVisualizer", which is the name shown for this visualizer.
		return this.getClass().getSimpleName();
	}
}
