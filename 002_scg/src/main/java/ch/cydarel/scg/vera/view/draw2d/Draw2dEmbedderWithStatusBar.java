package ch.cydarel.scg.vera.view.draw2d;

import ch.cydarel.scg.vera.view.IVisualizationEmbedder;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Provides support for Draw2D-based visualizations. Creates a Draw2D-Figure tree, which is passed
 * to an {@link LightweightSystem}, facilitating the rendering. The {@link LightweightSystem} is
 * wrapped in an SWT-Canvas and returned as an SWT-Control.
 *
 * Unlike Draw2dEmbedder, this adds a status label at the top of the
 * Figure. Useful to display short status messages, like the name of the entity your mouse pointer
 * points to.
 */
public class Draw2dEmbedderWithStatusBar implements IVisualizationEmbedder<IFigure> {

	private ScrollPane viewport;
	private Label statusBar;

	@Override
	public void setContent(final IFigure visualization) {
		assert visualization != null;
		assert viewport != null;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				viewport.setContents(visualization);
				// Lays out the pane again so it fits the new contents.
				viewport.revalidate();
			}
		});
	}

	public void setStatus(final String text) {
		assert text != null;
		// viewport and statusBar are both set in createControl, so checking viewport covers
		// statusBar as well.
		assert viewport != null;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				statusBar.setText(text);
			}
		});
	}

	/**
	 * Create visualization Draw2D figure tree:
	 * It is Canvas
	 *   -> LightweightSystem 
	 *       -> Figure
	 *           -> Label = statusBar (above viewport)
	 *           -> ScrollPane = viewport (contains visualization)
	 */
	@Override
	public Control createControl(Composite swtParent) {
		// createControl may run only once per embedder; a second call would orphan the first
		// figure tree.
		assert viewport == null;

		Canvas control = new Canvas(swtParent, SWT.NONE);
		LightweightSystem lws = new LightweightSystem(control);

		IFigure composite = new Figure();
		composite.setLayoutManager(new GridLayout());

		statusBar = new Label();
		// Grabs width but not height, so the label keeps its preferred height and the viewport
		// gets the rest.
		composite.add(statusBar, new GridData(SWT.LEFT, SWT.TOP, true, false));

		viewport = new ScrollPane();
		composite.add(viewport, new GridData(SWT.FILL, SWT.FILL, true, true));

		lws.setContents(composite);
		return control;
	}
}
