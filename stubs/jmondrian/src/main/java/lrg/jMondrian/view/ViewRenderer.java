// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A Swing component that paints the shapes a figure renders on it. Its preferred size is set by
 * the figure, so it can sit in a scroll pane.
 */
public class ViewRenderer extends JComponent {

	private static final long serialVersionUID = 1L;

	private final ShapeElementFactory shapes = new ShapeElementFactory();

	public ViewRenderer(String title) {
		setName(title);
		setOpaque(true);
		setBackground(Color.WHITE);
	}

	public ShapeElementFactory getShapeFactory() {
		return shapes;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		shapes.paint(g2);
		g2.dispose();
	}
}
