package ch.cydarel.scg.vera.view.draw2d;

import ch.cydarel.scg.famix.core.interfaces.INamedEntity;
import ch.cydarel.scg.vera.extensions.VeraVisualizer;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.view.draw2d.visualizations.ColorProvider;
import ch.cydarel.scg.vera.view.draw2d.visualizations.OpenWithCtrlListener;
import ch.cydarel.scg.vera.view.draw2d.visualizations.ShowInModelBrowserListener;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Superclass of all visualizers that use Draw2D.
 */
public abstract class Draw2dVisualizer implements VeraVisualizer {
	private final Draw2dEmbedderWithStatusBar embedder = new Draw2dEmbedderWithStatusBar();

	/** Shell of the parent control the visualization is embedded in. */
	private Shell shell;

	/**
	 * Provides shared colors to all figures.
	 */
	private ColorProvider colorProvider;

	/**
	 * Usage in figures: f.addMouseListener(this.openInEditor)
	 */
	private OpenWithCtrlListener openInEditor;

	/**
	 * Usage in figures: f.addMouseListener(this.showInBrowser)
	 */
	private ShowInModelBrowserListener showInBrowser;

	/**
	 * Usage in figures: f.addMouseMotionListener(this.updateStatusLabel);
	 */
	private MouseMotionListener updateStatusLabel;

	@Override
	public final Control getSWTControl(Composite parent) {
		// Everything below is created only here; before this call getColor fails and
		// addDefaultMouseListeners passes null listeners.
		shell = parent.getShell();
		colorProvider = new ColorProvider(shell.getDisplay());
		openInEditor = new OpenWithCtrlListener.Vis(shell);
		showInBrowser = new ShowInModelBrowserListener(shell);

		// One listener instance is shared by all figures; the event source tells which figure is
		// hovered.
		updateStatusLabel = new MouseMotionListener.Stub() {
			@Override
			public void mouseEntered(MouseEvent event) {
				IFigure source = (IFigure) event.getSource();
				assert source != null;
				setStatus(source.toString());
			}

			@Override
			public void mouseExited(MouseEvent event) {
				// Clears the status so it does not name a figure the mouse has left.
				setStatus("");
			}
		};

		// The embedder is created once per visualizer and asserts it has no viewport yet, so this
		// method may run only once.
		Control control = embedder.createControl(parent);
		// The shared colors are released with the control.
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				colorProvider.disposeAll();
			}
		});
		return control;
	}

	protected void setStatus(String text) {
		embedder.setStatus(text);
	}

	/**
	 * Computes the visualization of the given model and displays it.
	 */
	@Override
	public final void visualize(IJavaModelRepository model, IProgressMonitor progress) {
		// The figure is computed on the calling thread; the embedder posts only the display step
		// to the display thread.
		IFigure visualization = getVisualization(model, progress);
		showVisualization(visualization);
	}

	/**
	 * This yields the actual visualization.
	 */
	protected abstract IFigure getVisualization(IJavaModelRepository model,
			IProgressMonitor progress);

	/** Display the {@link IFigure} of the visualization. */
	private void showVisualization(final IFigure visualization) {
		embedder.setContent(visualization);
	}

	/**
	 * Returns the current shell. Is null before {@link #getSWTControl(Composite)} was called.
	 */
	protected Shell getShell() {
		return shell;
	}

	/**
	 * Returns the color for the given RGB from the shared color provider.
	 */
	protected Color getColor(RGB rgb) {
		return colorProvider.get(rgb);
	}

	/**
	 * Returns the color for a grey value from the shared color provider.
	 */
	protected Color getGrey(int intensity) {
		assert intensity >= 0 && intensity <= 255;
		// Equal channels give a grey, e.g. intensity 128 gives RGB (128,128,128).
		return colorProvider.get(intensity, intensity, intensity);
	}

	/**
	 * Adds default listeners to the figure:
	 * <li>mouseListener = {@link OpenWithCtrlListener}
	 * <li>mouseListener = {@link ShowInModelBrowserListener}
	 * <li>mouseMotionListener for showing the hovered-over figure in the status label.
	 */
	protected void addDefaultMouseListeners(Figure<? extends INamedEntity> figure) {
		figure.addMouseListener(openInEditor);
		figure.addMouseListener(showInBrowser);
		figure.addMouseMotionListener(updateStatusLabel);
	}

	/**
	 * Defaults to simple {@link Class#getSimpleName()} of the concrete implementation.
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
