// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.painters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import lrg.jMondrian.access.Command;
import lrg.jMondrian.view.ShapeElementFactory;

/**
 * Draws a node as a rectangle. Its width, height, colours (ARGB ints) and name are the results of
 * commands run on the node's entity; a command not given leaves its default.
 */
public class RectangleNodePainter<T> {

	private static final int DEFAULT_SIZE = 10;

	/** Whether the rectangle gets a frame in the frame colour. */
	private final boolean framed;
	private Command<T, Integer> width;
	private Command<T, Integer> height;
	private Command<T, Integer> color;
	private Command<T, Integer> frameColor;
	private Command<T, String> name;

	public RectangleNodePainter(boolean framed) {
		this.framed = framed;
	}

	public void width(Command<T, Integer> width) {
		this.width = width;
	}

	public void height(Command<T, Integer> height) {
		this.height = height;
	}

	public void color(Command<T, Integer> color) {
		this.color = color;
	}

	public void frameColor(Command<T, Integer> frameColor) {
		this.frameColor = frameColor;
	}

	public void name(Command<T, String> name) {
		this.name = name;
	}

	/** The size the commands give the entity's rectangle. */
	public Dimension sizeOf(T entity) {
		return new Dimension(evaluate(width, entity, DEFAULT_SIZE), evaluate(height, entity, DEFAULT_SIZE));
	}

	/**
	 * Adds the entity's rectangle to the shapes; a labelled rectangle shows the entity's name in its
	 * top line.
	 */
	public void paint(T entity, Rectangle bounds, boolean labelled, ShapeElementFactory shapes) {
		Color fill = new Color(evaluate(color, entity, Color.WHITE.getRGB()), true);
		Color frame = framed ? new Color(evaluate(frameColor, entity, Color.BLACK.getRGB()), true) : null;
		String label = labelled ? evaluate(name, entity, String.valueOf(entity)) : null;
		shapes.addRectangle(entity, bounds, fill, frame, label);
	}

	private static <T, V> V evaluate(Command<T, V> command, T entity, V unset) {
		if (command == null)
			return unset;
		command.setReceiver(entity);
		return command.execute();
	}
}
