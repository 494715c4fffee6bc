package org.belviza.eclipse.utils;

/**
 * Told by a displayed tree that its drawing changed and must be painted again.
 */
public interface RepaintListener {

	public void repaint();
}
