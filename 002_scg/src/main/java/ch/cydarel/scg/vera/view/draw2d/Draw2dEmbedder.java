package ch.cydarel.scg.vera.view.draw2d;

import ch.cydarel.scg.vera.view.IVisualizationEmbedder;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Provides support for Draw2D-based visualizations. Passes a single given Draw2D-Figure to an
 * {@link LightweightSystem}, facilitating the rendering. The {@link LightweightSystem} is wrapped
 * in an SWT-Canvas and returned as an SWT-Control.
 */
public class Draw2dEmbedder implements IVisualizationEmbedder<IFigure> {
	private LightweightSystem lws = null;

	@Override
	public void setContent(final IFigure visualization) {
		assert visualization != null;
		// createControl must have run first, since it creates lws.
		assert lws != null;
		// Posted to the display thread, so callers on other threads may use it; the content
		// changes after this method returns.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				lws.setContents(visualization);
			}
		});
	}

	@Override
	public Control createControl(Composite swtParent) {
		Canvas control = new Canvas(swtParent, SWT.NO_FOCUS);
		lws = new LightweightSystem(control);
		return control;
	}
}
