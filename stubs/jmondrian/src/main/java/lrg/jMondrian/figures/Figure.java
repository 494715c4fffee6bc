// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.figures;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import lrg.jMondrian.access.AbstractCommand;
import lrg.jMondrian.access.IFigureCommand;
import lrg.jMondrian.layouts.FlowLayout;
import lrg.jMondrian.painters.RectangleNodePainter;
import lrg.jMondrian.util.IMondrianObserver;
import lrg.jMondrian.util.IMondrianObserver.WorkPrecision;
import lrg.jMondrian.view.ViewRenderer;

/**
 * A drawing of nodes placed by a layout. A node may hold a nested figure: the node then grows to
 * hold it below a line for the node's name.
 */
public class Figure<O> {

	private static final int PADDING = 5;
	private static final int LABEL_HEIGHT = 14;
	private static final int MARGIN = 10;

	private final List<Node<?>> nodes = new ArrayList<Node<?>>();
	private IMondrianObserver observer;
	private FlowLayout layout = new FlowLayout();
	private Dimension size;

	public void observer(IMondrianObserver observer) {
		this.observer = observer;
	}

	/** One node for each entity, drawn by the painter. */
	public <T> void nodesUsing(List<T> entities, RectangleNodePainter<T> painter) {
		for (T entity : entities)
			nodes.add(new Node<T>(entity, painter, null));
		size = null;
	}

	/** One node for each entity, drawn by the painter, holding the figure the describer gives for it. */
	public <T, C extends AbstractCommand<T> & IFigureCommand<T>> void nodesUsingForEach(List<T> entities,
			RectangleNodePainter<T> painter, C describer) {
		if (observer != null)
			observer.setRemainingWork(entities.size(), WorkPrecision.EXACT);
		describer.setObserver(observer);
		for (T entity : entities) {
			describer.setReceiver(entity);
			if (observer != null)
				observer.subTask(describer.executeResultAsString());
			nodes.add(new Node<T>(entity, painter, describer.describe()));
			if (observer != null)
				observer.worked(1);
		}
		size = null;
	}

	public void layout(FlowLayout layout) {
		this.layout = layout;
		size = null;
	}

	/** Lays the figure out and puts its shapes on the renderer, which then takes the figure's size. */
	public void renderOn(ViewRenderer renderer) {
		Dimension area = size();
		render(MARGIN, MARGIN, renderer);
		renderer.setPreferredSize(new Dimension(area.width + 2 * MARGIN, area.height + 2 * MARGIN));
		renderer.revalidate();
		renderer.repaint();
		if (observer != null)
			observer.workComplete();
	}

	private Dimension size() {
		if (size == null) {
			List<Rectangle> boxes = new ArrayList<Rectangle>();
			for (Node<?> node : nodes)
				boxes.add(node.measure());
			size = layout.place(boxes);
		}
		return size;
	}

	private void render(int x, int y, ViewRenderer renderer) {
		for (Node<?> node : nodes)
			node.render(x, y, renderer);
	}

	private static final class Node<T> {
		private final T entity;
		private final RectangleNodePainter<T> painter;
		private final Figure<T> inside;
		private final Rectangle bounds = new Rectangle();

		Node(T entity, RectangleNodePainter<T> painter, Figure<T> inside) {
			this.entity = entity;
			this.painter = painter;
			this.inside = inside;
		}

		Rectangle measure() {
			bounds.setSize(painter.sizeOf(entity));
			if (inside != null) {
				Dimension in = inside.size();
				bounds.width = Math.max(bounds.width, in.width + 2 * PADDING);
				bounds.height = Math.max(bounds.height, in.height + 2 * PADDING + LABEL_HEIGHT);
			}
			return bounds;
		}

		void render(int x, int y, ViewRenderer renderer) {
			Rectangle at = new Rectangle(x + bounds.x, y + bounds.y, bounds.width, bounds.height);
			painter.paint(entity, at, inside != null, renderer.getShapeFactory());
			if (inside != null)
				inside.render(at.x + PADDING, at.y + PADDING + LABEL_HEIGHT, renderer);
		}
	}
}
