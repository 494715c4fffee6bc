package ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph;

import ch.cydarel.scg.famix.core.interfaces.INamedEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This hierarchy maps a node to both direct upward and direct downward
 * connected nodes.
 */
public class BidirectionalTreeHierarchy<E extends INamedEntity> {

	private class ConnectionsMap extends HashMap<E, Set<E>> {

		private static final long serialVersionUID = 1L;

	}

	private class ConnectionsUpAndDown {
		ConnectionsMap up = new ConnectionsMap();
		ConnectionsMap down = new ConnectionsMap();

		private ConnectionsUpAndDown() {
			super();
		}
	}

	/**
	 * Each direction keeps its own map, so a node can have an UP entry without a DOWN entry.
	 */
	private ConnectionsUpAndDown _connections = new ConnectionsUpAndDown();

	private ConnectionsMap connections(Direction direction) {
		switch (direction) {
		case UP:
			return _connections.up;
		case DOWN:
			return _connections.down;
		}
		// Reached only if Direction gains a value not handled above.
		throw new IllegalArgumentException();
	}

	/**
	 * Stores the given set itself, not a copy, so later changes to it show up here.
	 */
	public void setDirectConnectedNodes(E node, Direction upOrDown, Set<E> nodes) {
		connections(upOrDown).put(node, nodes);
	}

	/**
	 * @return the direct connected nodes, or a new empty set if the node has
	 * no entry in the given direction
	 */
	public Set<E> getDirectConnectedNodes(E node, Direction upOrDown) {
		ConnectionsMap connections = connections(upOrDown);
		// The new empty set is not stored. Adding to it has no effect until it is passed to
		// setDirectConnectedNodes.
		return connections.containsKey(node) ? connections.get(node) : new HashSet<E>();
	}

	/**
	 * @return all nodes that are connected to the given one, following the
	 * given direction.
	 */
	public Set<E> getAllConnectedNodes(E node, Direction direction) {
		return getAllConnectedNodesRec(node, direction, new HashSet<E>());
	}

	/**
	 * alreadyTraversed is shared across the whole walk, so cycles end and each node is expanded
	 * once. The start node appears in the result only via a cycle; for A→B→A, the result for A is
	 * {B, A}.
	 */
	private Set<E> getAllConnectedNodesRec(E node, Direction upOrDown, Set<E> alreadyTraversed) {
		if (alreadyTraversed.contains(node))
			return Collections.emptySet();
		alreadyTraversed.add(node);

		Set<E> results = new HashSet<E>();
		for (E entity : getDirectConnectedNodes(node, upOrDown)) {
			results.add(entity);
			results.addAll(getAllConnectedNodesRec(entity, upOrDown, alreadyTraversed));
		}
		return results;
	}

	public boolean containsKey(E node, Direction upOrDown) {
		return connections(upOrDown).containsKey(node);
	}
	
	/**
	 * True if the node has an entry in either direction.
	 */
	public boolean containsKey(E node) {
		for (Direction direction : Direction.values()) {
			if (connections(direction).containsKey(node)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the map's live key view.
	 */
	public Set<E> keySet(Direction upOrDown) {
		return connections(upOrDown).keySet();
	}

	public enum Direction {
		UP, DOWN;
	}

}
