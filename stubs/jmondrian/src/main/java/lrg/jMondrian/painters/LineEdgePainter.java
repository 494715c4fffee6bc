// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.painters;

import lrg.jMondrian.access.Command;

/**
 * Draws an edge as a line between the nodes of the entities that the two commands give for it.
 * 004_jMondrian builds no figure with edges, so only the constructor is here.
 */
public class LineEdgePainter<T> {

	protected final Command<? super T, ?> from;
	protected final Command<? super T, ?> to;

	public LineEdgePainter(Command<? super T, ?> from, Command<? super T, ?> to) {
		this.from = from;
		this.to = to;
	}
}
