package ch.cydarel.scg.senseo.ringchart.views.utils;

import ch.cydarel.scg.senseo.Senseo;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Keeps the ring chart's canvas as large as the view and sends each new size to the plug-in,
 * which hands it on to the ring chart view.
 */
public class ResizeUpdate extends ControlAdapter {

	private final Composite parent;
	private final Canvas canvas;

	public ResizeUpdate(Composite parent, Canvas canvas) {
		this.parent = parent;
		this.canvas = canvas;
		parent.addControlListener(this);
	}

	@Override
	public void controlResized(ControlEvent e) {
		Rectangle area = parent.getClientArea();
		canvas.setBounds(area);
		Senseo.getDefault().updateRingChartdimension(area.height, area.width);
	}
}
