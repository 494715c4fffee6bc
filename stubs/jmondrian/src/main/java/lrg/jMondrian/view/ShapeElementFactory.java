// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/**
 * The shapes drawn on a renderer, each with the entity it stands for, in drawing order: a nested
 * shape comes after the shape that holds it.
 */
public class ShapeElementFactory {

	private record RectangleElement(Object entity, Rectangle bounds, Color fill, Color frame, String label) {
	}

	private final List<RectangleElement> elements = new ArrayList<RectangleElement>();

	/** A null frame draws no frame, a null label no text. */
	public void addRectangle(Object entity, Rectangle bounds, Color fill, Color frame, String label) {
		elements.add(new RectangleElement(entity, new Rectangle(bounds), fill, frame, label));
	}

	/** The entity of the innermost shape at the point, or null over the background. */
	public Object findEntity(int x, int y) {
		for (int i = elements.size() - 1; i >= 0; i--) {
			if (elements.get(i).bounds().contains(x, y))
				return elements.get(i).entity();
		}
		return null;
	}

	void paint(Graphics2D g) {
		for (RectangleElement element : elements) {
			Rectangle r = element.bounds();
			g.setColor(element.fill());
			g.fillRect(r.x, r.y, r.width, r.height);
			if (element.frame() != null) {
				g.setColor(element.frame());
				g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			}
			if (element.label() != null) {
				Shape clip = g.getClip();
				g.clipRect(r.x, r.y, r.width, r.height);
				g.setColor(element.frame() != null ? element.frame() : Color.BLACK);
				g.drawString(element.label(), r.x + 3, r.y + g.getFontMetrics().getAscent() + 1);
				g.setClip(clip);
			}
		}
	}
}
