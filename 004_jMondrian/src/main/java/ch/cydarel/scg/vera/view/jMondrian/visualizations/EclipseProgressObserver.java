package ch.cydarel.scg.vera.view.jMondrian.visualizations;

import lrg.jMondrian.util.IMondrianObserver;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This observer passes notifications to an
 * Eclipse progress monitor. Remaining work estimates are ignored.
 *
 */
public class EclipseProgressObserver implements IMondrianObserver {

	private final IProgressMonitor monitor;

	public EclipseProgressObserver(IProgressMonitor monitor) {
		// The monitor must be non-null, because every call forwards to it unchecked.
		this.monitor = monitor;
	}

	public void setCanceled(boolean value) {
		monitor.setCanceled(value);
	}

	public void setRemainingWork(int remainingWork, WorkPrecision precision) {
		// do nothing
	}

	public void subTask(String name) {
		monitor.subTask(name);
	}

	public void workComplete() {
		// This ends the monitor's task, so worked calls made after it no longer count.
		monitor.done();
	}

	public void worked(int work) {
		monitor.worked(work);
	}
}
