/*
 * Builds a two-level Draw2D figure: a root above a row of children, positioned by
 * TreeLayoutCalculator and placed with an XYLayout. Optionally each child gets an edge from the
 * root, drawn from the root's bottom center to the child's top center.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations;

import java.util.Collection;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;

public class Tree extends Figure {

	private final IFigure root;

	public Tree(IFigure root, Collection<IFigure> children) {
		this(root, children, true);
	}

	public Tree(IFigure root, Collection<IFigure> children, boolean createConnections) {
		this.root = root;

		setOpaque(true);
		setLayoutManager(new XYLayout());

		// The calculation runs before any add because every constraint and the final size come
		// from it; asking for a figure it did not lay out throws.
		TreeLayoutCalculator treeLayout = new TreeLayoutCalculator();
		treeLayout.calculate(root, children);

		add(root, treeLayout.getXYConstraintFor(root));

		for (IFigure child : children) {
			add(child, treeLayout.getXYConstraintFor(child));
			if(createConnections)
				add(createConnection(root, child));
		}

		// The figure takes the computed size: the wider of root and child row, and the full height
		// of both rows.
		setSize(treeLayout.getTreeSize());
	}

	public static PolylineConnection createConnection(IFigure root, IFigure child) {
		PolylineConnection c = new PolylineConnection();
		// Anchors ignore the reference point. An edge always runs from the root's bottom center to
		// the child's top center, given in absolute coordinates as the connection expects.
		c.setSourceAnchor(new ChopboxAnchor(root) {
			@Override
			public Point getLocation(Point reference) {
				Point bottom = getBox().getBottom();
				getOwner().translateToAbsolute(bottom);
				return bottom;
			}
		});
		c.setTargetAnchor(new ChopboxAnchor(child) {
			@Override
			public Point getLocation(Point reference) {
				Point top = getBox().getTop();
				getOwner().translateToAbsolute(top);
				return top;
			}
		});
		return c;
	}

	public IFigure getRoot() {
		return root;
	}

}
