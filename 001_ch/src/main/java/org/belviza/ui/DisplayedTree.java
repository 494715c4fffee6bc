/*
 * Draws an ITree<Node> as a ring chart on an SWT Canvas and turns mouse input on it into hover,
 * selection, zoom and depth changes. Each paintControl takes the canvas size, rebuilds a
 * DisplayedNode hierarchy from the current root out to layers rings (displayTree, then
 * displayChildren), paints it and draws an info text. Input handlers never draw; they update root,
 * layers, hover or selection and call the registered RepaintListeners. layerSize carries over
 * between paints: layout reads the value the previous paint computed, so a change of root, depth
 * or size resets it to 0 and layout estimates it instead. Tooltip text goes out through
 * TooltipUpdate subscribers.
 */
package org.belviza.ui;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.utils.SenseoHelper;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoMethodUpdateListener;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoMetricListener;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.belviza.cct.Node;
import org.belviza.eclipse.utils.RepaintListener;
import org.belviza.tree.ITree;

public class DisplayedTree implements MouseListener,MouseWheelListener,PaintListener,MouseMoveListener, ISenseoMetricListener, ISenseoMethodUpdateListener
{
	
	/**
	 * Layout modes for displayChildren: SAME_SIZE splits a parent's span equally among its
	 * children, and PROP_SIZE splits it by each child's getValueAccum share.
	 */
	private static final int SAME_SIZE = 0;
	private static final int PROP_SIZE = 1;
	private static final int DEFAULT_LAYERS = 6;
	/**
	 * Reset to 0 by each layout and counted up inside displayChildren.
	 */
	private int dropped = 0;
	private int mode = SAME_SIZE;
	private static final long serialVersionUID=1L;
	private final ITree<Node> tree;
	private Node root;
	private DisplayedNode<Node> droot;
	private Point center; //center of circle
	private int radius;  // radius of circle
	private int layers=DEFAULT_LAYERS; //depth range of cc to display
	private int actual_layers; //actual depth of cc to display (<= layers)
	private int layerSize; // number of pixels per layer
	private int margin_top_bootom;  //top-bottom margin (for symmetry)
	private int margin_right_left;  //right-left margin (for symmetry)
	/**
	 * The latest tooltip lines, handed to every TooltipUpdate; null means no tooltip.
	 */
	private String tooltip[]=new String[1];
	public Object currentComponent; //component currently under mouse cursor
	private int size;
	private GC gc; // graphics
	/**
	 * Keyed by hashCode, so a listener whose hash equals another's replaces it, and removal drops
	 * whichever listener has that hash.
	 */
	private HashMap<Integer,TooltipUpdate> toolTipListeners;
	private int height;
	private int width;
	/**
	 * The DisplayedNode from the layout that was current at the last mouse move;
	 * DisplayedNode.paint matches it with equals.
	 */
	private DisplayedNode<Node> currOverNode;
	private HashMap<Integer,RepaintListener> repaintListeners;
	/**
	 * The selected Node, highlighted by DisplayedNode.paint through isSameNode; null means nothing
	 * is selected.
	 */
	private Node currSelectedNode;
	private String identifier;
	
    public DisplayedTree(ITree<Node> t, String identifier)
    {
        tree=t;
        root=t.getRoot();
        this.identifier = identifier;
        toolTipListeners = new HashMap<Integer, TooltipUpdate>();
        repaintListeners = new HashMap<Integer, RepaintListener>();

        t.getValueAccum(t.getRoot()); //compute & set accumulated values
       
        SenseoGlobalDispatcher.getInstance().addMetricListener(this);
        SenseoGlobalDispatcher.getInstance().addMethodListener(this);
    }

	public Point getCenter() {
		return center;
	}
	
	public int getLayerSize() {
		return layerSize;
	}

	/**
	 * Returns the angle of p around the chart center in radians, 0 straight up and increasing
	 * counterclockwise, the same convention paint uses for arcs. It relies on the center set by
	 * the last paint.
	 */
	public double getAngle(Point p) {
		final int dx=p.x-center.x;
		// Screen y grows downward, so dy is flipped to make up positive.
		final int dy=center.y-p.y; 

		double angle;
		if (dx==0) {
			if (dy>0)
				 angle = Math.PI;
			else 
				 angle = 0;
		}
		if (dy==0) {
			if (dx>0)
				 angle = 1.5D*Math.PI;
			else 
				 angle = 0.5D*Math.PI;
		}

		// E.g. up-right with dx=1, dy=1 gives π+atan(-1)+π = 7π/4, and up-left with dx=-1, dy=1
		// gives atan(1) = π/4.
		if (dx>0) {
			angle=Math.PI+Math.atan(-dx*1.0/dy);
			if(dy>0)
				angle +=Math.PI;
		} else {
			angle=Math.atan(-dx*1.0/dy);
			if(dy<0)
				angle +=Math.PI;
		}
		if (angle<0)
			angle+=2*Math.PI;
		return angle;
	}

	/**
	 * Null until the first paint has built droot.
	 */
	public DisplayedNode<Node> getNodeAt(final Point p) { 
		if (droot == null) {
			return null;
		}
		return droot.getNodeAt(getAngle(p), p);
	}

	private void paint() {
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(new Rectangle(0,0,width,height));
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
		// The smaller margin fits the disc into the square; e.g. margins of 110 and 10 give radius
		// (400-20)/2 = 190 and center (300, 200).
		final int margin=margin_right_left<margin_top_bootom?margin_right_left:margin_top_bootom;
		radius=(size - 2*margin)/2;
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
		layerSize = radius/actual_layers;
		center = new Point(margin_right_left+radius,margin_top_bootom+radius);
		// One extra ring width is left for the center disc; e.g. radius 190 with 6 rings gives
		// 190/7 = 27 pixels per ring.
		layerSize = radius/(actual_layers + 1);
		
		droot.paintR();

		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		// The root label sits over the center disc, offset 10 px up and left.
		gc.drawText(droot.getNode().toString(), center.x - 10, center.y - 10);

	}

	private void notifyTooltipUpdate() 
	{
		for(TooltipUpdate toolTipListener : toolTipListeners.values())
			toolTipListener.update(tooltip);
	}
	

	/**
	 * Only the next paint rebuilds the layout. Before the first paint gc is null, so nothing is
	 * asked to repaint.
	 */
	public void changeRoot(final Node newroot) {
		root=newroot;
		// The ring width of the last paint was for the old root and depth.
		layerSize = 0;
		if(this.gc!=null) {
			this.notifyRepaint();
		}
	}
	/**
	 * Also restores the default depth of 6 rings.
	 */
	public void resetRoot() {
		layers=DEFAULT_LAYERS;
		changeRoot(tree.getRoot());
	}

	
	/**
	 * Rebuilds the whole DisplayedNode hierarchy on every paint, so hover and selection carry over
	 * only through equals and isSameNode, not through identity.
	 */
	private void displayTree() {
		dropped = 0;
		actual_layers = 0;
		// The layout drops arcs by their size in pixels, so the first one after a change of root,
		// depth or size needs a ring width too.
		if (layerSize == 0) layerSize = size / (2 * (layers + 1));
		// The root sector covers the full circle at level 0 and has no parent, so it ends getStack
		// chains even when zoomed into a subtree.
		droot = new DisplayedNode<Node>(root,0,0,2*Math.PI,null, this);
		displayChildren(droot);
		paint();
	}

	/**
	 * Recursively lays out the children of node one ring further out, down to layers rings, inside
	 * node's angular span.
	 */
	private void displayChildren(final DisplayedNode<Node> node) {
		final int level = 1+node.getLevel();
		if (level > layers)  return;
		// Raised before the empty check, so reaching a childless node at level L still counts ring
		// L+1.
		if (level > actual_layers) actual_layers = level;
	
		final List<Node> children=tree.getSortedChildren(node.getNode());
		final int n = children.size();
		if(n==0) return;
		double start = node.getStartAngle();
		
		switch(mode) {
		case SAME_SIZE: {
			// E.g. a full circle split among 4 children gives π/2 each.
			final double increment = (node.getEndAngle()-start)/n;
			double end = start + increment;
			for (final Iterator<Node> iter = children.iterator(); iter.hasNext();) {
				Node c=iter.next();
				DisplayedNode<Node> newn = new DisplayedNode<Node>(c,level,start,end, node, this);
				// Arcs of 0.2 px or less (angle times inner radius) are counted in dropped and
				// never attached, so they are neither painted nor hit-tested. layerSize comes from
				// the previous paint() (an estimate after a change), since layout runs first.
				if (increment*layerSize*level>0.2){
					node.addChild(newn);
				}
				else {
					dropped++;
				}
				// Recursion runs even for a dropped child, so its descendants still raise
				// actual_layers, though none of them is reachable from droot.
				displayChildren(newn);
				start += increment; 
				end+=increment;
			}
			break;
		}
		case PROP_SIZE: {
			start = node.getStartAngle();
			double psize = node.getEndAngle()-start;
			long thisval=tree.getValueAccum(node.getNode());
			
			for (final Iterator<Node> iter = children.iterator(); iter.hasNext();) {
				final Node c=iter.next();
				if(c==node.getNode()) {
					System.err.println("ooops");
				}
			}
			double one=0D;
			for (final Iterator<Node> iter = children.iterator(); iter.hasNext();) {
				Node c=iter.next();
				// The child's share of the parent's getValueAccum; e.g. 25 of 100 over a span of π
				// gives π/4.
				double ratio=(1.0D*tree.getValueAccum(c))/(1.0D*thisval);
				one+=ratio;
				final double increment = ratio*psize;
				double end = start + increment;
				// Arcs of 0.5 px or less are skipped without recursion, but start still moves past
				// them, so their span stays empty.
				if (increment*layerSize*level>0.5){
					final DisplayedNode<Node> newn = new DisplayedNode<Node>(c,level,start,end, node, this);
					if (increment>psize) {
						System.err.println("value of a child cannot be greater than its parent value");
					}
					if (end>(node.getStartAngle()+psize)) {
						System.err.println("children exceed parent's size");
					}
					node.addChild(newn);
					dropped++;
					displayChildren(newn);
				}
				start = end; 
			}
			double ratio=(1.0D*tree.getValue(node.getNode()))/(1.0D*thisval);
			one+=ratio;
			break;
		}
		default: //do nothing
		}
	}

	@Override
	public void paintControl(final PaintEvent e) {
		if(e.widget instanceof Canvas) {
			// The event's size is that of the area to redraw, e.g. the one a closed tooltip
			// uncovers; the chart takes the whole canvas.
			Rectangle area = ((Canvas) e.widget).getClientArea();
			this.setDimension(area.height, area.width);
			
			// The event's GC is kept for DisplayedNode.paint and later draws; changeRoot also
			// reads it as a sign that a paint has happened.
			gc = e.gc;
			displayTree();
			// Drawn after the chart so the text lies on top of it.
			displayTreeInfo();
		}
	}
	
	/**
	 * Draws two lines at the top-left: the current metric name from the current project's config,
	 * and this tree's identifier.
	 */
	private void displayTreeInfo() {
		StringBuffer stringBuff = new StringBuffer(); 
		stringBuff.append("Metric: ");
		
		stringBuff.append(SenseoConfig.getSenseoConfig(SenseoGlobalDispatcher.getInstance().getCurrentProject()
				.getElementName()).getCurrentMetricIdentifierString());
		stringBuff.append("\n");
		stringBuff.append("Current cct: ");
		stringBuff.append(identifier);
		
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		gc.drawText(stringBuff.toString(), 5, 5);
		
	}

	private long getNodeCount() {
		return tree.getNodeCount();
	}

	private long getDepth() {
		return tree.getDepth();
	}
	
	/**
	 * TooltipUpdate's constructor calls this; entries are keyed by hashCode.
	 */
	public void subscribeStackUpdate(TooltipUpdate stackUpdate) {
		toolTipListeners.put(stackUpdate.hashCode(), stackUpdate);
	}
	
	public void removeStackUpdate(TooltipUpdate stackUpdate) {
		toolTipListeners.remove(stackUpdate.hashCode());
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Double-clicking a sector zooms in by making it the root; a click that hits no sector
		// restores the full tree and the default depth.
		DisplayedNode<Node> n = getNodeAt(new Point(e.x,e.y));
		if (n != null) {
			changeRoot(n.getNode());
		}
		else {
			resetRoot();
		}
	}

	@Override
	public void mouseDown(final MouseEvent e) {
		// A click on no sector clears the selection and tooltip and resets root and depth. A click
		// on a sector selects its node.
		DisplayedNode<Node> n = getNodeAt(new Point(e.x, e.y));
		if (n == null) {
			currSelectedNode = null;
			resetRoot();
			setTooltip(null);
			notifyRepaint();
		} else {
			currSelectedNode = n.getNode();
			notifyRepaint();
			// stateMask must equal SWT.CTRL exactly, so Ctrl combined with another modifier only
			// selects.
			if (e.stateMask== SWT.CTRL) {
				// The node's toString label is the name openNode looks up as a method.
				openNode(n.toString());
			}
		}
	}

	/**
	 * Does nothing when no Java element matches the name.
	 */
	public void openNode(String methodName) {
		IJavaElement javaElement = SenseoHelper.findJavaElementForMethod(methodName);
		if (javaElement != null) {
			SenseoHelper.openInEditor(javaElement);
		}
	}

	@Override
	public void mouseUp(final MouseEvent e) {}

	@Override
	public void mouseScrolled(final MouseEvent e) {
		// A negative count adds a ring and any other count, zero included, removes one. Depth
		// stays within 2 to 18; e.g. adding at 18 keeps 18.
		if(e.count<0) {
			layers++;
			if(layers > 18) {
				layers=18;
			}
			// changeRoot with the same root clears the ring width and asks for a repaint at the
			// new depth.
			changeRoot(root);
		} else {
			layers--;
			if(layers<2) {
				layers=2;
			}
			changeRoot(root);
		}
	}
	
	@Override
	public void mouseMove(MouseEvent e) {
		Point location = new Point(e.x, e.y);
		DisplayedNode<Node> n = getNodeAt(location);
		if(n == null) {
			// Over the center disc the previous tooltip is kept. Hover is cleared and a repaint is
			// requested on every move.
			if(!isOverCenter(location)) {
				setTooltip(null);
			} 
			currOverNode = null;
			notifyRepaint();
		} else {
			this.currOverNode = n;
			setTooltip(getStack(n));
			notifyRepaint();
		}
	}
	
	private String[] getCenterToolTip() {
		LinkedList<String> ll = new LinkedList<String>();
		ll.add(root.toString());
		return ll.toArray(new String[ll.size()]);
	}
	
	/**
	 * The centre disc, where the root's label is, is one ring wide; this is false before the first
	 * paint.
	 */
	private boolean isOverCenter(Point location) {
		if(getCenter() == null) return false;
		int distance=(int)java.lang.Math.sqrt((double)Geometry.distanceSquared(
				getCenter(), location));
		// E.g. with 27 px rings, points up to 27 px from the center count.
		if (distance<=layerSize)
			return true;
		return false;
	}

	/**
	 * Replaces the shared tooltip and pushes it to every subscriber at once.
	 */
	private void setTooltip(String[] tooltip) {
		this.tooltip = tooltip;
		notifyTooltipUpdate();
	}
	
	public void addRepaintListener(RepaintListener repainter) {
		this.repaintListeners.put(repainter.hashCode(), repainter);
	}
	
	public void removeRepaintListener(RepaintListener repainter) {
		this.repaintListeners.remove(repainter.hashCode());
	}
	
	/**
	 * Listeners decide how to repaint; nothing is drawn here.
	 */
	private void notifyRepaint() {
		for(RepaintListener repaintItem:repaintListeners.values())
			repaintItem.repaint();
	}


	/**
	 * Computes the stack trace to the specified node.
	 * 
	 * @param dn DisplayedNode for which a stack trace has to be returned
	 */
	public String[] getStack(DisplayedNode<Node> dn) {
		// Lines run from the given node inward: its label, then each ancestor up to the current
		// display root, whose parent is null.
		LinkedList<String> ll = new LinkedList<String>();
		ll.add("Stacktrace:");
		ll.add(dn.toString());
		
		while(dn.parent != null) {
			ll.add(dn.parent.toString());
			dn = dn.parent;
		}
		return ll.toArray(new String[ll.size()]);
	}

	public void setDimension(int height, int width) {
		this.height = height;
		this.width = width;
		int dimension = Math.min(height, width);
		// The ring width of the last paint was for the old size.
		if (dimension != size) layerSize = 0;
		// Half the surplus on the longer side centers the square, plus 2.5% padding; e.g. a
		// 600×400 canvas gives 110 left-right and 10 top-bottom.
		margin_top_bootom=(int)(((height-dimension)/2)+0.025*dimension);
		margin_right_left=(int)(((width-dimension)/2)+0.025*dimension);
		size=dimension;
	}
	
	public DisplayedNode<Node> getCurOverNode() {
		return currOverNode;
	}
	
	public Node getSelectedNode() {
		return currSelectedNode;
	}

	public GC getGraphics() {
		return gc;
	}

	/**
	 * Cluster colors and the info text are read during paint, so a repaint is enough.
	 */
	@Override
	public void updateCurrentMetric(String identifier) {
		this.notifyRepaint();
	}

	@Override
	public void updateActiveMethod(String identifier) {
		
		// A signature that is not found under the current root clears the selection.
		this.currSelectedNode = getNodeFromMethodSignature(identifier);
		notifyRepaint();
	}

	/**
	 * Same steps as updateActiveMethod.
	 */
	public void setActiveMethod(String identifier) {
		Node n = getNodeFromMethodSignature(identifier);
		currSelectedNode = n;
		notifyRepaint();
	}

	private Node getNodeFromMethodSignature(String identifier) {
		
		return lookForNodeWithName(root, identifier); 
	}

	/**
	 * Pre-order search of the whole subtree, ignoring the depth limit, that returns the first node
	 * whose full signature contains identifier as a substring; e.g. "run" also matches any longer
	 * name that contains it.
	 */
	private Node lookForNodeWithName(Node node, String identifier) {
		if(node.getFullSignature().contains(identifier)) {
			return node;
		} 
		for(Node child: node.getChildren()) {
			Node childFound = lookForNodeWithName(child, identifier);
			if(childFound != null) {
				return childFound;
			}
		}
		return null;
	}

}
