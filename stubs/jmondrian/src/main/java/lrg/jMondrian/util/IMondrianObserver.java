// Stand-in for the jMondrian library (no registry serves it): only what 004_jMondrian calls.
package lrg.jMondrian.util;

/**
 * Told of the progress while figures are built and rendered.
 */
public interface IMondrianObserver {

	enum WorkPrecision { EXACT }

	void setRemainingWork(int remainingWork, WorkPrecision precision);

	void subTask(String name);

	void worked(int work);

	void workComplete();
}
