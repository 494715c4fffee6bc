// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.layouts;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

/**
 * Places the nodes in rows, left to right in their order, starting a new row when the next node
 * would pass the row width. The row width is chosen so that the whole area comes out about
 * <code>ratio</code> times as wide as it is high.
 */
public class FlowLayout {

	private static final double WIDE = 1.6;
	private static final int GAP = 5;

	private final double ratio;

	public FlowLayout() {
		this(WIDE);
	}

	public FlowLayout(double ratio) {
		this.ratio = ratio;
	}

	/** Moves each box to its place and returns the size of the area they take. */
	public Dimension place(List<Rectangle> boxes) {
		double area = 0;
		int widest = 0;
		for (Rectangle box : boxes) {
			area += (box.width + GAP) * (double) (box.height + GAP);
			widest = Math.max(widest, box.width);
		}
		int rowWidth = Math.max(widest, (int) Math.sqrt(area * ratio));
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (Rectangle box : boxes) {
			if (x > 0 && x + box.width > rowWidth) {
				x = 0;
				y += rowHeight + GAP;
				rowHeight = 0;
			}
			box.setLocation(x, y);
			x += box.width + GAP;
			rowHeight = Math.max(rowHeight, box.height);
			width = Math.max(width, box.x + box.width);
		}
		return new Dimension(width, y + rowHeight);
	}
}
