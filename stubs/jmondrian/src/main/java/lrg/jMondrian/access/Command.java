// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.access;

/**
 * A command whose result is a value of type T, computed from the receiver.
 */
public abstract class Command<R, T> extends AbstractCommand<R> {

	public abstract T execute();

	public String executeResultAsString() {
		return String.valueOf(execute());
	}
}
