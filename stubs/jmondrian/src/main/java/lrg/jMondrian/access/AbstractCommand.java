// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.access;

/**
 * A command evaluated on one receiver at a time: the painters and figures set the receiver, then
 * ask the command for its result.
 */
public abstract class AbstractCommand<R> {

	protected R receiver;

	public AbstractCommand<R> setReceiver(R receiver) {
		this.receiver = receiver;
		return this;
	}

	public abstract String executeResultAsString();
}
