/*
 * Subscribes itself to a DisplayedTree on construction and forwards each tooltip array, null
 * included, to its listener.
 */
package org.belviza.ui;

import ch.cydarel.scg.senseo.ringchart.views.utils.ToolTipUpdateListener;

public class TooltipUpdate {
	private ToolTipUpdateListener listener;
	
	public TooltipUpdate(ToolTipUpdateListener listener, DisplayedTree dt) {
		this.listener = listener;
		dt.subscribeStackUpdate(this);
	}
	
	public void update(String tooltip[]) {
		this.listener.updateToolTip(tooltip);
	}
}
