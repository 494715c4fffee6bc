/*
 * Holds and draws one annular sector of the ring chart: the Node it shows, its ring level and its
 * angular span in radians. DisplayedTree builds a fresh tree of these on each paint through the
 * constructor and addChild, then calls paintR on the root. paint pulls the GC, center, ring width,
 * hovered node and selected node from that tree and caches the radii it draws with. getNodeAt
 * later hit-tests against those cached radii, so it reflects the geometry of the last paint.
 */
package org.belviza.ui;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.utils.SenseoHelper;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.belviza.Circle;
import org.belviza.cct.Node;

/** 
 * This class represents one of the pie/ring shapes that can be seen in 
 * the Senseo ring chart view.
 * 
 */
public class DisplayedNode<E> {

	private final DisplayedTree tree;
	/**
	 * Null only for the layout root; DisplayedTree.getStack follows this chain upward.
	 */
	public final DisplayedNode<E> parent;
	
	// SWT system color ids
	private static int DEFAULT_FILL_COLOR = SWT.COLOR_WHITE;
	private static int CUROVER_FILL_COLOR = SWT.COLOR_BLACK;
	private static int DEFAULT_BORDER_COLOR = SWT.COLOR_BLACK;
	private static final int SELECTED_FILL_COLOR = SWT.COLOR_GRAY;
	private static final int SELECTED_BORDER_COLOR = SWT.COLOR_RED;
	/**
	 * Only the children the layout attached through addChild; painting and hit-testing walk just
	 * this list.
	 */
	private final java.util.List<DisplayedNode<E>> children = new java.util.LinkedList<DisplayedNode<E>>();
	private Color fillColor;
	/**
	 * Radians; the root spans 0 to 2π and children subdivide their parent's span.
	 */
	private final float startAngle;
	private final float endAngle;
	private final int level;
	private final Node node;
	private Path path;
	private GC gc;
	/**
	 * Set by paint. Both stay 0 for a node that was never painted, such as the level-0 root, so
	 * contains then matches only a point at distance 0 from the center.
	 */
	private int innerRadius;
	private int outerRadius;
	/**
	 * An SWT system color id, not a Color; it is resolved through getSystemColor when drawing.
	 */
	private int borderColor;


	public void addChild(DisplayedNode<E> n) {
		children.add(n);
	}

	protected java.util.List<DisplayedNode<E>> getChildren() {
		return children;
	}
	public DisplayedNode(final Node node, final int level,
			final double startAngle, final double endAngle,
			final DisplayedNode<E> parent,
			final DisplayedTree tree) {
		this.node=node;
		this.level=level;
		this.startAngle=(float)startAngle;
		this.endAngle=(float)endAngle;
		this.tree=tree;
		this.parent = parent;
	}

	protected int getLevel() {
		return level;
	}

	protected double getStartAngle() {
		return startAngle;
	}
	protected double getEndAngle() {
		return endAngle;
	}

	protected Node getNode() {
		return node;
	}

	/**
	 * Picks the fill and border colors, outlines the sector as inner arc, edge, outer arc back and
	 * closing edge, then fills and strokes it.
	 */
	public void paint() {
		gc=tree.getGraphics();
		final Point cc = tree.getCenter();
		final DisplayedNode<Node> curOverNode = tree.getCurOverNode();
		final Node curSelNode = tree.getSelectedNode();
		Color madeColor = null;

		// overlay colors have highest priority
		// selection colors have second priority
		// cluster colors have lowest priority
		if (curOverNode!=null && curOverNode.equals(this)) {
			fillColor=gc.getDevice().getSystemColor(CUROVER_FILL_COLOR);
			borderColor = DEFAULT_BORDER_COLOR;
		} else if (curSelNode != null && this.isSameNode(curSelNode)) {
			fillColor=gc.getDevice().getSystemColor(SELECTED_FILL_COLOR);
			borderColor = SELECTED_BORDER_COLOR;
		} else {

			// A negative index means the node is in no cluster, so it keeps the white default.
			int index = SenseoHelper.getClusterIndexForNode(node);

			if (index >= 0) {
				java.awt.Color color = SenseoConfig.getRulerColor(index);
				// This Color is allocated here and is disposed after use; the system colors from
				// getSystemColor are not.
				fillColor=madeColor=new Color(gc.getDevice(), color.getRed(), color.getGreen(), color.getBlue());
			} else {
				fillColor=gc.getDevice().getSystemColor(DEFAULT_FILL_COLOR);
			}
			borderColor = DEFAULT_BORDER_COLOR;
		}

		final int cx=cc.x;
		final int cy=cc.y;

		// Ring level L spans L to L+1 ring widths; e.g. level 2 with layerSize 30 gives radii 60
		// and 90.
		innerRadius = level*tree.getLayerSize();
		outerRadius = (1+level)*tree.getLayerSize();
		Path newPath = new Path(gc.getDevice());

		
		// inner arc
		final Circle innerCircle = new Circle(cx, cy, innerRadius);
		final Point startPoint = innerCircle.getPointAtAngle(startAngle);
		newPath.moveTo(startPoint.x, startPoint.y);
		// SWT measures arc angles in degrees counterclockwise from 3 o'clock, so the radian angle
		// is converted and shifted by 90 to put angle 0 at the top; e.g. startAngle π/2 starts at
		// 180°, the left side.
		newPath.addArc(cx - innerRadius, cy - innerRadius, 2
				* innerRadius, 2 * innerRadius, (float) (90.0 + startAngle * 180.0f / Math.PI),
				(float) ((endAngle - startAngle) * 180.0f / Math.PI));
		
		// right edge
		final Circle outerCircle = new Circle(cx, cy, outerRadius);
		final Point endPoint = outerCircle.getPointAtAngle(endAngle);
		newPath.lineTo(endPoint.x, endPoint.y);
		
		// outer arc
		newPath.addArc(cx - outerRadius, cy - outerRadius, 2
				* outerRadius, 2 * outerRadius, (float) (90.0 + endAngle * 180.0f/ Math.PI),
				(float) ((startAngle - endAngle) * 180.0f / Math.PI));

		// left edge
		newPath.lineTo(startPoint.x, startPoint.y);
		
		this.path=newPath;
		gc.setBackground(fillColor);
		gc.fillPath(path);
		// Disposed right after filling, since the border below uses a system color.
		if (madeColor != null) madeColor.dispose();
		gc.setForeground(gc.getDevice().getSystemColor(borderColor));
		gc.drawPath(path);
		path.dispose();
	}
	
	/**
	 * Pre-order walk. Level 0 is skipped because the center disc holds the root's label, which
	 * DisplayedTree draws.
	 */
	public void paintR() {
		if(level!=0) {
			paint();
		}
		for (final java.util.Iterator<DisplayedNode<E>> iter = children
				.iterator(); iter.hasNext();) {
			iter.next().paintR();
		}
	}

	public String toString() {
		return node.toString();
	}
	
	
	/**
	 * Depth-first pre-order search that returns the first node whose sector holds the point,
	 * checking this node before its children. An exception from contains is printed, and the
	 * search goes on into the children.
	 */
	public DisplayedNode<E> getNodeAt(final double angle, final Point p) {
		try {
			if(this.contains(angle, p)) {
				return this;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (DisplayedNode<E> dn : children) {
			DisplayedNode<E> result = dn.getNodeAt(angle, p);
			if (result != null) { 
				return result;
			}
		}
		return null;
	}

	private boolean contains(final double angle, final Point p) {

		// The distance is truncated to whole pixels before the inclusive ring test.
		int distance=(int)java.lang.Math.sqrt((double)Geometry.distanceSquared(
				tree.getCenter(), p));
		// Both angle bounds are inclusive, so a point on the border between two siblings matches
		// whichever one getNodeAt visits first.
		if (startAngle<=angle && angle<=endAngle && distance<=outerRadius && distance>=innerRadius)
			return true;
		return false;
	}
	
	/**
	 * Two displayed nodes are equal if they show equal nodes; the level is not considered.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof DisplayedNode) {
			return this.node.equals(((DisplayedNode) obj).getNode());
		}
		// Any other object, null included, is not a DisplayedNode and so never compares equal
		// here.
		return super.equals(obj);
	}
	
	

	public boolean isSameNode (DisplayedNode<E> node) {
		return this.isSameNode(node.getNode());
	}

	public boolean isSameNode (Node node) {
		// Compares toString text, so distinct Node objects with the same label count as the same;
		// paint uses this for the selection highlight.
		return this.node.toString().equals(node.toString());
	}
}
