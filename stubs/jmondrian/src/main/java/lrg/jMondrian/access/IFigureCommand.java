// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.access;

import lrg.jMondrian.figures.Figure;
import lrg.jMondrian.util.IMondrianObserver;

/**
 * Describes the inside of a node: the figure nested in the node drawn for the receiver.
 */
public interface IFigureCommand<R> {

	IFigureCommand<R> setObserver(IMondrianObserver observer);

	Figure<R> describe();
}
