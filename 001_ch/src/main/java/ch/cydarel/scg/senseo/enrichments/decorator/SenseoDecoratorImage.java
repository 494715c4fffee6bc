/*
 * Image descriptor for a 7x7 square filled with the small metric color of a level and outlined in
 * black. The constructor renders it on the workbench display thread and disposes every SWT
 * resource it made, so getImageData returns the same data to each caller.
 */
package ch.cydarel.scg.senseo.enrichments.decorator;

import ch.cydarel.scg.senseo.Senseo;
import ch.cydarel.scg.senseo.config.SenseoConfig;

import java.awt.Color;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class SenseoDecoratorImage extends ImageDescriptor {

    private ImageData imageData;

    public SenseoDecoratorImage(final int level) {
	final Display display = Senseo.getDefault().getWorkbench().getDisplay();
	// syncExec makes the data exist before the constructor returns; off the UI thread it blocks
	// until the display runs it.
	display.syncExec(new Runnable() {
	    public void run() {
		Image image = new Image(display, 7, 7);
		GC gc = new GC(image);
		Color rulerColor = SenseoConfig.getSmallMetricColor(level);
		org.eclipse.swt.graphics.Color background = new org.eclipse.swt.graphics.Color(display, rulerColor.getRed(), rulerColor.getGreen(), rulerColor.getBlue());
		gc.setBackground(background);
		gc.fillRectangle(0, 0, 7, 7);
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		// Width 6 spans pixels 0 to 6, the full 7-pixel edge.
		gc.drawRectangle(0, 0, 6, 6);
		gc.dispose();
		background.dispose();
		// Only the pixels are kept; the decoration makes its own image from them.
		imageData = image.getImageData();
		image.dispose();
	    }
	});
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.resource.ImageDescriptor#getImageData()
     */
    @Override
    public ImageData getImageData() {
	return imageData;
    }

}
