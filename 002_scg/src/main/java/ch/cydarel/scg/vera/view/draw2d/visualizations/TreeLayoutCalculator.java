package ch.cydarel.scg.vera.view.draw2d.visualizations;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Centers one root above a single row of children. Children are laid out left to right in
 * iteration order.
 */
public class TreeLayoutCalculator {

	public static final int VERTICAL_SPACING_BETWEEN_ROOT_AND_CHILDREN = 10;
	public static final int HORIZONTAL_CHILD_SPACING = 5;

	private Map<IFigure, Rectangle> map = new HashMap<IFigure, Rectangle>();
	private Dimension treeSize;

	public void calculate(IFigure root, Collection<IFigure> children) {
		assert root != null;
		assert children != null;

		final Dimension rootSize = root.getPreferredSize();

		/*
		 * First, we layout the children. We start at 0 and as we layout each
		 * child, we increase the offset. Also, we collect the maximum height.
		 */
		int childX = 0;
		// the childY offset is set so that we get a bit of vertical space
		// between parent and children
		int childY = rootSize.height + VERTICAL_SPACING_BETWEEN_ROOT_AND_CHILDREN;
		int childAreaHeight = 0;

		for (IFigure child : children) {
			Dimension childPref = child.getPreferredSize();
			map.put(child, new Rectangle(new Point(childX, childY), childPref));
			childX += childPref.width + HORIZONTAL_CHILD_SPACING;

			childAreaHeight = Math.max(childAreaHeight, childPref.height);
		}
		// Removes the spacing added after the last child. For example, widths 40 and 30 give
		// 40+5+30 = 75. With no children the result is -5.
		int childAreaWidth = childX - HORIZONTAL_CHILD_SPACING;

		// Half the width difference centers the root. A row of 75 under a root of 35 gives 20. A
		// root of 95 gives -10, which shifts the children right by 10. Integer division truncates.
		int xOffset = (childAreaWidth - rootSize.width) / 2;
		/*
		 * If the offset is negative, the child area is less wide than the
		 * root node. So, we shift the children...
		 */
		if (xOffset < 0) {
			// root node is too wide: shift the children to the right
			map.put(root, new Rectangle(new Point(0, 0), rootSize));
			for (IFigure child : children) {
				Rectangle constraint = map.get(child);
				// This mutates the rectangle already stored in the map.
				constraint.x += -xOffset;
			}
		} else {
			// children are too wide: place root over them
			map.put(root, new Rectangle(new Point(xOffset, 0), rootSize));
		}

		// The wider of root and child row, and the root's height plus, with children, the spacing
		// and the child row.
		treeSize = new Dimension(Math.max(childAreaWidth, rootSize.width),
				children.isEmpty() ? rootSize.height : childY + childAreaHeight);
	}

	/**
	 * Any figure never passed to calculate throws.
	 */
	public Rectangle getXYConstraintFor(IFigure child) {
		if (!map.containsKey(child)) {
			throw new IllegalArgumentException("unknown child");
		}
		return map.get(child);
	}

	public Dimension getTreeSize() {
		return treeSize;
	}

}
