/*
 * Builds a layered draw2d view of a call graph. A BidirectionalInvocationTree is set up from the
 * root methods and the filter, and each class reachable from a root becomes a TypeFigure nested
 * inside Tree figures that a FlowLayout arranges. Each edge from a class to a class it invokes
 * gets a visible default connection and a hidden highlight copy. Every TypeFigure and MethodFigure
 * registers a mouse-motion listener that recolours related figures and reveals the highlight
 * connections along the hovered entity's inbound and outbound call chains, then clears them on
 * exit.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph;

import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.famix.core.entities.Type;
import ch.cydarel.scg.famix.core.interfaces.INamedEntity;
import ch.cydarel.scg.famix.javaee.entities.JavaEEMethod;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.view.draw2d.visualizations.Tree;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.swt.graphics.Color;

/**
 * Wraps two {@link ConnectionLayer}s in a layeredPane.
 * 
 */
public class CallGraphFigure extends LayeredPane {

	private final CallGraphVisualizer visualizer;
	/**
	 * Built once in the constructor; every class, method and invocation query in this figure goes
	 * through it.
	 */
	private BidirectionalInvocationTree invocationTree;
	/**
	 * Holds one hidden duplicate of each default connection; highlighting only changes the colour
	 * and visibility of these duplicates.
	 */
	private ConnectionLayer highlightedConnectionsLayer;
	/**
	 * Maps each displayed type and method to its figure so hover handling and findFigures can go
	 * from model objects back to figures.
	 */
	private Map<NamedEntity, Figure<?>> allEntityFigures;
	/**
	 * One Tree per class, which also memoizes getTreeFigure so a class is never given two figures.
	 */
	private Map<Type, Tree> allTreeFigures;
	/**
	 * A class is added here before its children are collected, so a cycle such as A invokes B
	 * invokes A stops at A instead of recursing forever.
	 */
	private Set<Type> alreadyTraversed;

	/**
	 * @param visualizer
	 *            provides colors to use for figures
	 * @param rootMethods
	 *            This method will <strong>not</strong> be checked for passing
	 *            the filter. This equals the same way the invocationTree is
	 *            built.
	 * @param filter
	 *            containing all methods to be shown. The methods passed into
	 *            rootMethods are not checked against this filter, all other
	 *            methods and their invoked classes and methods will be.
	 */
	public CallGraphFigure(CallGraphVisualizer visualizer,
			Collection<JavaEEMethod> rootMethods,
			CollectionFilter<? super Method> filter) {
		this.visualizer = visualizer;
		// The tree must be set up first, because figure creation reads root classes, methods and
		// invoked classes from it.
		setUpInvocationTree(rootMethods, filter);
		createVisualizationFigure();
	}

	private void setUpInvocationTree(Collection<JavaEEMethod> rootMethods,
			CollectionFilter<? super Method> filter) {
		invocationTree = new BidirectionalInvocationTree();
		invocationTree.setInclusionFilter(filter);
		invocationTree.setUp(rootMethods);
	}

	private void createVisualizationFigure() {
		ConnectionLayer connectionLayer = new ConnectionLayer();
		// Later layers paint on top of earlier ones, so figures at index 2 cover the connections
		// and highlighted connections draw over default ones.
		add(connectionLayer, "all connections", 0);
		highlightedConnectionsLayer = new ConnectionLayer();
		add(highlightedConnectionsLayer, "highlighted connections", 1);
		Layer figureLayer = new Layer();
		add(figureLayer, "figures", 2);
		figureLayer.setLayoutManager(new FlowLayout());
		allEntityFigures = new HashMap<NamedEntity, Figure<?>>();
		allTreeFigures = new HashMap<Type, Tree>();
		alreadyTraversed = new HashSet<Type>();

		Collection<Type> roots = invocationTree.getRootClasses();
		// Sorting by name keeps the order of top-level trees stable between runs, even though the
		// root collection may have no fixed order.
		List<Type> sortedRoots = NamedEntity.sortedByName(roots);
		for (Type root : sortedRoots) {
			// A root already nested under an earlier root's tree is skipped, so it is not placed a
			// second time.
			if (alreadyTraversed.contains(root)) {
				continue;
			}
			Tree figure = getTreeFigure(root);
			figureLayer.add(figure);
		}

		// Connections are added in a second pass because an invoked class's Tree may only exist
		// once the whole first pass has finished.
		for (Type clazz : allTreeFigures.keySet()) {
			TypeFigure root = (TypeFigure) allTreeFigures.get(clazz).getRoot();
			for (Type childClazz : invocationTree.getDirectInvokedClasses(clazz)) {
				// A class that invokes itself gets no connection, since the source and target
				// would be the same figure.
				if (childClazz == clazz) {
					continue;
				}
				TypeFigure childRoot = (TypeFigure) allTreeFigures.get(childClazz)
						.getRoot();
				// Connections join the TypeFigures at the tree roots, so each anchor owner's model
				// object is a Type, which the connection searches below rely on.
				PolylineConnection defaultConnection = Tree.createConnection(root,
						childRoot);
				defaultConnection.setForegroundColor(visualizer
						.getDefaultConnectionColor());
				connectionLayer.add(defaultConnection);

				// The copy has the same endpoints but a width of 2, and it stays invisible until a
				// hover reveals it.
				PolylineConnection highlightedConnection = Tree.createConnection(
						root, childRoot);
				highlightedConnection.setLineWidth(2);
				highlightedConnection.setVisible(false);
				highlightedConnectionsLayer.add(highlightedConnection);
			}
		}
	}

	private Tree getTreeFigure(Type clazz) {
		if (!allTreeFigures.containsKey(clazz)) {
			alreadyTraversed.add(clazz);
			// Builds the children recursively through collectChildFigures. A class reached again
			// while its own tree is still being built is not nested again.
			Tree figure = new Tree(getFigure(clazz), collectChildFigures(clazz),
					false);
			figure.setOpaque(false);
			allTreeFigures.put(clazz, figure);
		}
		return allTreeFigures.get(clazz);
	}

	private TypeFigure getFigure(Type clazz) {
		TypeFigure typeFigure = new TypeFigure(this, clazz, invocationTree.getMethods(clazz));
		allEntityFigures.put(clazz, typeFigure);
		// The cast assumes every child of a TypeFigure is a method figure, which is the only kind
		// its constructor adds.
		for (Figure<Method> methodFigure : (List<Figure<Method>>) typeFigure.getChildren()) {
			allEntityFigures.put(methodFigure.getModelObject(), methodFigure);
		}
		return typeFigure;
	}

	private Collection<IFigure> collectChildFigures(Type clazz) {
		// use IFigure so we can give it to the constructor of Tree
		Collection<IFigure> childFigures = new ArrayList<IFigure>();
		Set<Type> children = invocationTree.getDirectInvokedClasses(clazz);
		for (Type child : children) {
			// An invoked class that is already traversed is not nested here, but the second pass
			// still draws its connection. For example, if A's tree nests B first and C also
			// invokes B, then B appears only under A and the C to B edge is drawn as a connection.
			if (alreadyTraversed.contains(child)) {
				continue;
			}
			childFigures.add(getTreeFigure(child));
		}
		return childFigures;
	}

	/**
	 * Returns a list of all figures that represent the given MMOs. If an MMO
	 * cannot be represented by a figure, the returned list will contain null
	 * for it. The order of the returned figures will be consistent with the
	 * order of the MMOs given.
	 * 
	 * @param mmos
	 *            the MMOs the figures should represent
	 * @return the figures corresponding to the given MMOs
	 */
	List<Figure<?>> findFigures(Collection<? extends INamedEntity> mmos) {
		// Entities without a figure yield null entries, which keeps positions aligned with the
		// input collection.
		List<Figure<?>> figures = new LinkedList<Figure<?>>();
		for (INamedEntity mmo : mmos) {
			figures.add(allEntityFigures.get(mmo));
		}
		return figures;
	}

	public void setColors(TypeFigure figure) {
		visualizer.setColors(figure);
	}

	public void setColors(MethodFigure figure) {
		visualizer.setColors(figure);
	}

	public void setColor(PolylineConnection invocationConnection) {
		invocationConnection.setForegroundColor(visualizer.getDefaultConnectionColor());
	}

	/**
	 * This not only adds listeners that are required for this
	 * {@link CallGraphFigure} to work correctly, but also the additional
	 * listeners provided by {@link CallGraphVisualizer#addListeners(Figure)}.
	 */
	public void addListeners(Figure<? extends SourcedEntity> figure) {
		// Each figure gets its own highlighter, so the hovered figure can be read from the event
		// source.
		figure.addMouseMotionListener(new ConnectionHighlighter());
		visualizer.addListeners(figure);
	}

	/**
	 * Highlights the dependency chain of a selected figure.
	 */
	private class ConnectionHighlighter extends MouseMotionListener.Stub {

		@Override
		public void mouseEntered(MouseEvent event) {
			Figure<? extends SourcedEntity> figure = getFigure(event);
			INamedEntity mmo = figure.getModelObject();
			highlightCallHierarchy(mmo);
		}

		@Override
		public void mouseExited(MouseEvent event) {
			// A null entity means clear everything: hide all highlight connections and unhighlight
			// all figures.
			highlightCallHierarchy(null);
		}

		private List<Figure<?>> findInboundFigures(INamedEntity mmo) {
			Set<INamedEntity> inboundMMOs = new HashSet<INamedEntity>();
			// For a method, the transitive invoking methods and their classes are collected; for a
			// type, all invoking classes are collected. Any other entity kind is rejected.
			if (mmo instanceof Method) {
				Set<Method> allInvokingMethods = invocationTree
						.getAllInvokingMethods((Method) mmo);
				inboundMMOs.addAll(allInvokingMethods);
				inboundMMOs.addAll(BidirectionalInvocationTree
						.collectClasses(allInvokingMethods));
			} else if (mmo instanceof Type) {
				inboundMMOs.addAll(invocationTree.getAllInvokingClasses((Type) mmo));
			} else {
				throw new IllegalArgumentException();
			}
			return findFigures(inboundMMOs);
		}

		private List<Figure<?>> findOutboundFigures(INamedEntity mmo) {
			Set<INamedEntity> outboundMMOs = new HashSet<INamedEntity>();
			if (mmo instanceof Method) {
				Set<Method> allInvokedMethods = invocationTree
						.getAllInvokedMethods((Method) mmo);
				outboundMMOs.addAll(allInvokedMethods);
				outboundMMOs.addAll(BidirectionalInvocationTree
						.collectClasses(allInvokedMethods));
			} else if (mmo instanceof Type) {
				outboundMMOs.addAll(invocationTree.getAllInvokedClasses((Type) mmo));
			} else {
				throw new IllegalArgumentException();
			}
			return findFigures(outboundMMOs);
		}

		private List<Connection> findInboundConnections(INamedEntity mmo) {
			Set<INamedEntity> alreadyTraversed = new HashSet<INamedEntity>();
			return findInboundConnectionsRec(mmo, alreadyTraversed);
		}

		/**
		 * Connections exist only between classes, so a method's chain is expressed through class
		 * edges. Example: method m of class B is invoked by method k of class A. This gives from =
		 * {A} and to = B, which matches the A to B connection, and the recursion into k then adds
		 * the edges into A. The shared visited set ends cycles, and the result list may hold
		 * duplicates because callers only test membership.
		 */
		private List<Connection> findInboundConnectionsRec(INamedEntity mmo, Set<INamedEntity> alreadyTraversed) {
			List<Connection> results = new LinkedList<Connection>();
			if (alreadyTraversed.contains(mmo)) {
				return results;
			} else {
				alreadyTraversed.add(mmo);
			}
			Set<Type> from;
			Type to;
			if (mmo instanceof Method) {
				from = invocationTree.getDirectInvokingClasses((Method) mmo);
				to = invocationTree.getClass((Method) mmo);
				for (Method m : invocationTree.getDirectInvokingMethods((Method) mmo)) {
					results.addAll(findInboundConnectionsRec(m, alreadyTraversed));
				}
			} else if (mmo instanceof Type) {
				from = invocationTree.getDirectInvokingClasses((Type) mmo);
				to = (Type) mmo;
				for (Type c : from) {
					results.addAll(findInboundConnectionsRec(c, alreadyTraversed));
				}
			} else {
				throw new IllegalArgumentException();
			}
			// Every recursion step scans all highlight connections and matches them by the model
			// objects of their anchor owners.
			List<Connection> allConnections = getAllConnectionsInHighlightLayer();
			for (Connection conn : allConnections) {
				if (to.equals(((Figure<?>) conn.getTargetAnchor().getOwner()).getModelObject())
						&& from.contains(((Figure<?>) conn.getSourceAnchor().getOwner())
								.getModelObject())) {
					results.add(conn);
				}
			}
			return results;
		}

		private List<Connection> findOutboundConnections(INamedEntity mmo) {
			Set<INamedEntity> alreadyTraversed = new HashSet<INamedEntity>();
			return findOutboundConnectionsRec(mmo, alreadyTraversed);
		}

		/**
		 * Mirror of the inbound search: it follows direct invoked methods or classes and matches
		 * connections whose source is the entity's class and whose target is one of its directly
		 * invoked classes.
		 */
		private List<Connection> findOutboundConnectionsRec(INamedEntity mmo, Set<INamedEntity> alreadyTraversed) {
			List<Connection> results = new LinkedList<Connection>();
			if (alreadyTraversed.contains(mmo)) {
				return results;
			} else {
				alreadyTraversed.add(mmo);
			}
			Type from;
			Set<Type> to;
			if (mmo instanceof Method) {
				from = invocationTree.getClass((Method) mmo);
				to = invocationTree.getDirectInvokedClasses((Method) mmo);
				for (Method m : invocationTree.getDirectInvokedMethods((Method) mmo)) {
					results.addAll(findOutboundConnectionsRec(m, alreadyTraversed));
				}
			} else if (mmo instanceof Type) {
				from = (Type) mmo;
				to = invocationTree.getDirectInvokedClasses((Type) mmo);
				for (Type c : to) {
					results.addAll(findOutboundConnectionsRec(c, alreadyTraversed));
				}
			} else {
				throw new IllegalArgumentException();
			}
			List<Connection> allConnections = getAllConnectionsInHighlightLayer();
			for (Connection conn : allConnections) {
				if (from.equals(((Figure<?>) conn.getSourceAnchor().getOwner()).getModelObject())
						&& to.contains(((Figure<?>) conn.getTargetAnchor().getOwner())
								.getModelObject())) {
					results.add(conn);
				}
			}
			return results;
		}

		private Figure<? extends SourcedEntity> getFigure(MouseEvent event) {
			// The cast holds because this listener is registered only through addListeners, which
			// takes a Figure.
			return (Figure<? extends SourcedEntity>) event.getSource();
		}

		private void highlightCallHierarchy(INamedEntity mmo) {
			if (mmo == null) {
				for (Connection connection : getAllConnectionsInHighlightLayer()) {
					unhighlight(connection);
				}
				for (Figure<?> figure : allEntityFigures.values()) {
					unhighlight(figure);
				}
				return;
			}
			// Mouse exit always clears before the next enter, so highlights from different hovers
			// do not pile up.
			Figure<?> hoveredFigure = allEntityFigures.get(mmo);
			hoveredFigure.highlight(null, null, 2);
			for (Figure<?> inboundFigure : findInboundFigures(mmo)) {
				highlight(inboundFigure, visualizer.getInboundColor());
			}
			for (Figure<?> outboundFigure : findOutboundFigures(mmo)) {
				highlight(outboundFigure, visualizer.getOutboundColor());
			}
			Collection<Connection> inbound = findInboundConnections(mmo);
			Collection<Connection> outbound = findOutboundConnections(mmo);
			for (Connection connection : getAllConnectionsInHighlightLayer()) {
				// A connection that lies in both chains, for example on a cycle, takes the inbound
				// colour because it is checked first.
				if (inbound.contains(connection)) {
					highlight(connection, visualizer.getInboundColor());
				} else if (outbound.contains(connection)) {
					// connections that are neither inbound nor outbound stay
					// hidden
					highlight(connection, visualizer.getOutboundColor());
				}
			}
		}

		private void highlight(Connection conn, Color color) {
			conn.setForegroundColor(color);
			// Making the copy visible draws it, thicker and coloured, over the default connection
			// in the layer beneath.
			conn.setVisible(true);
		}

		private void unhighlight(Connection conn) {
			conn.setVisible(false);
		}

		private void highlight(Figure<?> figure, Color color) {
			figure.highlight(null, color, null);
		}

		private void unhighlight(Figure<?> figure) {
			figure.unhighlight();
		}

	}

	List<Connection> getAllConnectionsInHighlightLayer() {
		// Only PolylineConnections are ever added to this layer, so its children can be treated as
		// connections.
		return highlightedConnectionsLayer.getChildren();
	}

}
