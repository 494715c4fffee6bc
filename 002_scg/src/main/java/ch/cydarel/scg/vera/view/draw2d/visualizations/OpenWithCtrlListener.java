/*
 * Opens a clicked model entity in an editor when the left button is released with Ctrl held, for
 * both Draw2D figures and SWT widgets. Subclasses only decide how the entity is taken from the
 * event source: Vis reads a package Figure's model object, MB reads an SWT Label's data. Either
 * way the entity goes to a scheduled OpenInEditorAction.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations;

import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class OpenWithCtrlListener implements MouseListener,
		org.eclipse.swt.events.MouseListener {

	private final Shell shell;

	protected OpenWithCtrlListener(Shell shell) {
		assert shell != null;
		this.shell = shell;
	}

	protected abstract NamedEntity resolveEntity(Object eventSource);

	public static class Vis extends OpenWithCtrlListener {

		public Vis(Shell shell) {
			super(shell);
		}

		@Override
		protected NamedEntity resolveEntity(Object eventSource) {
			return (NamedEntity) ((Figure) eventSource).getModelObject();
		}

	}

	public static class MB extends OpenWithCtrlListener {

		public MB(Shell shell) {
			super(shell);
		}

		@Override
		protected NamedEntity resolveEntity(Object eventSource) {
			return (NamedEntity) ((Label) eventSource).getData();
		}

	}

	private void openInEditor(Object eventSource) {

		NamedEntity mmo = resolveEntity(eventSource);

		new OpenInEditorAction(shell, mmo).schedule();
	}

	/**
	 * Button 1 is the left button, and the CTRL bit of the state must be set; a plain left click,
	 * or Ctrl with another button, does nothing.
	 */
	public void mouseReleased(MouseEvent ev) {
		if (ev.button != 1) {
			return;
		}
		if ((ev.getState() & SWT.CTRL) > 0) {
			openInEditor(ev.getSource());
		}
	}

	public void mouseDoubleClicked(MouseEvent me) {
		// nothing
	}

	public void mousePressed(MouseEvent me) {
		// nothing
	}

	/**
	 * Same test as the Draw2D release handler, but reading the SWT event's stateMask.
	 */
	public void mouseUp(org.eclipse.swt.events.MouseEvent ev) {
		if (ev.button != 1) {
			return;
		}
		if ((ev.stateMask & SWT.CTRL) > 0) {
			openInEditor(ev.getSource());
		}
	}

	public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent me) {
		// nothing
	}

	public void mouseDown(org.eclipse.swt.events.MouseEvent me) {
		// nothing
	}

}
