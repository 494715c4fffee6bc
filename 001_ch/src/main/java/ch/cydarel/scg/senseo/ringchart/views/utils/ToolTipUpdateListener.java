/*
 * Callback that receives the text lines to show as a tooltip.
 */
package ch.cydarel.scg.senseo.ringchart.views.utils;

public interface ToolTipUpdateListener {

    public void updateToolTip(String[] toolTipStrings);
	
}
