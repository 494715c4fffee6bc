/*
 * Base for editor ruler annotations that paint themselves as a small strip of colored bars, one
 * per unit of barCount, using ruler colors from SenseoConfig. The strip is built once, on first
 * paint, and reused after. getAnnotationType maps a cluster index to one of three severity types,
 * and subclasses supply the text and colors.
 */
package ch.cydarel.scg.senseo.enrichments.annotations;

import ch.cydarel.scg.senseo.config.SenseoConfig;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public abstract class SenseoAnnotation extends Annotation implements
		IAnnotationPresentation {
	public static final String SenseoAnnotation_TYPE = "ch.cydarel.scg.senseo.enrichments.annotations";
	public static final String SenseoAnnotation_LIGHT = SenseoAnnotation_TYPE + ".light";
	public static final String SenseoAnnotation_SEVERE = SenseoAnnotation_TYPE + ".severe";
	public static final String SenseoAnnotation_MIDDLE = SenseoAnnotation_TYPE + ".middle";
	/**
	 * Order matters: getAnnotationType picks light, middle and severe by position.
	 */
	public static final String[] SenseoAnnotation_TYPES = new String[] {
			SenseoAnnotation_LIGHT, SenseoAnnotation_MIDDLE,
			SenseoAnnotation_SEVERE };

	private int barCount;

	/**
	 * Built lazily in getImage on the display of the first canvas painted, then reused.
	 */
	private Image bar = null;

	private String label;

	public SenseoAnnotation(String text, int barCount, String label) {
		super(SenseoAnnotation_TYPE, false, text);
		this.barCount = barCount;
		this.label = label;
	}

	public SenseoAnnotation(String type, String text, int barCount, String label) {
		super(type, false, text);
		this.barCount = barCount;
		this.label = label;
	}

	public int getLayer() {
		return 0;
	}

	public void paint(GC gc, Canvas canvas, Rectangle rectangle) {
		Image image = getImage(canvas.getDisplay());
		if (image != null)
			ImageUtilities.drawImage(image, gc, canvas, rectangle,
					SWT.CENTER, SWT.TOP);
	}

	private Image getImage(Display display) {
		if (bar == null) {
			// Fixed 31x13 canvas; bars are 5 pixels apart and the area right of the outline is
			// repainted with the background.
			bar = new Image(display, 31, 13);
			GC gc = new GC(bar);
			int barWidth = 5;
			gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			gc.fillRectangle(0, 0, 31, 13);

			// draw metric indicator bars
			int usedBarCount = getBarCount();
			if (usedBarCount > 0) {
			    for (int i = 0; i < usedBarCount; i++) {
				// A new SWT color per bar, converted from the AWT ruler color for index i,
				// disposed right after filling since SWT colors hold native resources.
				Color barColor = new Color(display, SenseoConfig.getRulerColor(i).getRed(), SenseoConfig.getRulerColor(i).getGreen(), SenseoConfig.getRulerColor(i).getBlue());
				gc.setBackground(barColor);
				gc.fillRectangle(i*barWidth, 0, (i+1)*barWidth , 12);
				barColor.dispose();
				gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				gc.drawLine(i*barWidth, 0, i*barWidth, 12);
			    }
			} else {
			    // With no bars, an empty one-bar-wide outline is still drawn.
			    usedBarCount = 1;
			}
			gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			// E.g. barCount 3: bars start at x 0, 5 and 10, the outline spans width 15, and
			// background fills from x 16 onward.
			gc.drawRectangle(0, 0, usedBarCount*barWidth, 12);
			gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			gc.fillRectangle(usedBarCount*barWidth+1, 0, 31, 13);
			
			gc.dispose();
		}
		return bar;
	}
	
	/**
	 * Negative gives the base type, 0 and 1 light, 2 and 3 middle, 4 and above severe; e.g. 3
	 * gives middle.
	 */
	public static String getAnnotationType(int clusterIndex) {
	    if (clusterIndex < 0) {
		return SenseoAnnotation_TYPE;
	    }
	    else if (clusterIndex < 2) {
		return SenseoAnnotation_TYPES[0];
	    }
	    else if (clusterIndex > 3) {
		return SenseoAnnotation_TYPES[2];
	    }
	    else {
		return SenseoAnnotation_TYPES[1];
	    }
	}
	
	protected int getBarCount() {
		return barCount;
	}

	protected String getLabel() {
		return label;
	}

	protected abstract Color getBackgroundColor(Display d);

	protected abstract Color getForgroundColor(Display d);
}
