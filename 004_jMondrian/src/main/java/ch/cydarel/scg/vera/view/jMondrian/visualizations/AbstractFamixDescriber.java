package ch.cydarel.scg.vera.view.jMondrian.visualizations;

import ch.cydarel.scg.famix.core.interfaces.INamedEntity;

import lrg.jMondrian.access.AbstractCommand;
import lrg.jMondrian.access.IFigureCommand;
import lrg.jMondrian.util.IMondrianObserver;

/**
 * Base class for describers which build a figure for a named FAMIX entity.<br />
 * Subclasses implement the {@link #describe()} method; the string result
 * is the name of the receiver.
 */
public abstract class AbstractFamixDescriber<T extends INamedEntity> extends AbstractCommand<T> implements IFigureCommand<T> {

	/**
	 * This stays null unless setObserver is called. Subclasses pass it on to the figures they
	 * build.
	 */
	protected IMondrianObserver observer;
	
	/**
	 * Returning this lets calls chain, as in setObserver(o).setReceiver(r).
	 */
	public AbstractFamixDescriber<T> setObserver(IMondrianObserver observer) {
		this.observer = observer;
		return this;
	}
	
	public AbstractFamixDescriber<T> setReceiver(T receiver) {
		super.setReceiver(receiver);
		return this;
	}

	public String executeResultAsString() {
		// The receiver must be set before this is called.
		return receiver.getName();
	}
}
