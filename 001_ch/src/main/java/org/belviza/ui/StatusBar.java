package org.belviza.ui;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * Simple Status Bar with a String Label
 *
 */
public class StatusBar extends JLabel {

	private static final long serialVersionUID = 3340080867871887159L;

	/** Creates a new instance of StatusBar */
    public StatusBar() {
        super.setPreferredSize(new Dimension(500, 16));
        setMessage("Ready...");
    }

    public void setMessage(String message) {
        // The leading space keeps the text off the label's left edge.
        setText(" "+message);
    }

}
