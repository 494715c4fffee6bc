/*
 * Paints each package as a light blue, blue-framed rectangle labelled with its name. It is always
 * 20 high, and its width grows with the number of types the package returns.
 */
package ch.cydarel.scg.vera.view.jMondrian.visualizations.packages;

import ch.cydarel.scg.famix.core.entities.Package;

import java.awt.Color;

import lrg.jMondrian.access.Command;
import lrg.jMondrian.painters.RectangleNodePainter;

class PackagePainter extends RectangleNodePainter<Package> {
	public PackagePainter() {
		super(true);
		width(new Command<Package, Integer>() {
			public Integer execute() {
				// For example, a package with 4 types is 2 + 64 = 66 wide, and one with no types
				// is 2 wide.
				return 2 + 16 * receiver.getTypes().size();
			}
		});
		height(new Command<Package, Integer>() {
			public Integer execute() { return 20; }
		});
		color(new Command<Package, Integer>() {
			final int lightBlue = new Color(0xf0, 0xf0, 0xff).getRGB();
			public Integer execute() { return lightBlue; }
		});
		frameColor(new Command<Package, Integer>() {
			final int blue = Color.BLUE.getRGB();
			public Integer execute() { return blue; }
		});
		name(new Command<Package, String>() {
			public String execute() { return receiver.getName(); }
		});
	}
}
