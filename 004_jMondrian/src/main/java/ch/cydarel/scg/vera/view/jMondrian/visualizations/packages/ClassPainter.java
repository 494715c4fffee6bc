/*
 * Paints each class as a light red, red-framed rectangle labelled with its name. It is always 12
 * wide, and its height grows with its method count.
 */
package ch.cydarel.scg.vera.view.jMondrian.visualizations.packages;

import ch.cydarel.scg.famix.core.entities.Class;

import java.awt.Color;

import lrg.jMondrian.access.Command;
import lrg.jMondrian.painters.RectangleNodePainter;

class ClassPainter extends RectangleNodePainter<Class> {
	public ClassPainter() {
		super(true);
		width(new Command<Class, Integer>() {
			public Integer execute() { return 12; }
		});
		height(new Command<Class, Integer>() {
			public Integer execute() {
				// For example, a class with 3 methods is 5 + 12 = 17 high, and one with no methods
				// is 5 high.
				return 5 + 4 * receiver.getMethods().size();
			}
		});
		color(new Command<Class, Integer>() {
			final int lightRed = new Color(0xff, 0xf0, 0xf0).getRGB();
			public Integer execute() { return lightRed; }
		});
		frameColor(new Command<Class, Integer>() {
			final int red = Color.RED.getRGB();
			public Integer execute() { return red; }
		});
		name(new Command<Class, String>() {
			public String execute() { return receiver.getName(); }
		});
	}
}
