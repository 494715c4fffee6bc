/*
 * Placeholder paint listener: when painting a Canvas, it draws only a fixed notice in the widget
 * colors at the top-left, the same spot where DisplayedTree draws its info text.
 */
package org.belviza.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Canvas;

public class EmptyDisplayTree implements PaintListener {

	@Override
	public void paintControl(PaintEvent e) {
		if(e.widget instanceof Canvas) {
			e.gc.setBackground(e.gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			e.gc.setForeground(e.gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			e.gc.drawText("Currently there is no tree to display avaiable.", 5, 5);
		}
	}
}
