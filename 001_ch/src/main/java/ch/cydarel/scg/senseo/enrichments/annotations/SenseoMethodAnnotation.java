/*
 * Method-level annotation whose text appends the label directly followed by the senders count,
 * e.g. text "foo", label "senders " and count 4 give "Method: foo senders 4"; each color call
 * allocates a new SWT color.
 */
package ch.cydarel.scg.senseo.enrichments.annotations;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Displays methodsenders as an annotation in editor.
 * 
 * 
 */
public class SenseoMethodAnnotation extends SenseoAnnotation {
	private int sendersCount;

        public SenseoMethodAnnotation(String type, String text, int sendersCount, int barCount, String label) {
		super(type, text, barCount, label);
		this.sendersCount = sendersCount;
	}

	@Override
	public String getText() {
		return "Method: " + super.getText() + " " + this.getLabel() + this.sendersCount;
	}

	@Override
	protected Color getBackgroundColor(Display d) {
		return new Color(d, 53, 102, 107);
	}

	@Override
	protected Color getForgroundColor(Display d) {
		return new Color(d, 178, 92, 89);
	}

}
