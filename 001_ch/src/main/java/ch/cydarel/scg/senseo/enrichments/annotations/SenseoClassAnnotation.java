/*
 * Class-level annotation that prefixes its text with "Class: " and uses yellow and dark green
 * system colors, which the display owns, so callers need not dispose them.
 */
package ch.cydarel.scg.senseo.enrichments.annotations;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class SenseoClassAnnotation extends SenseoAnnotation {

    public SenseoClassAnnotation(String type, String text, int barCount, String label) {
		super(type, text, barCount, label);
	}

	@Override
	public String getText() {
		return "Class: " + super.getText();
	}

	@Override
	protected Color getBackgroundColor(Display d) {
		return d
				.getSystemColor(SWT.COLOR_YELLOW);
	}

	@Override
	protected Color getForgroundColor(Display d) {
		return d
				.getSystemColor(SWT.COLOR_DARK_GREEN);
	}

}
