/*
 * Opens the Java element behind a model entity in an editor, as a Runnable that schedule posts to
 * the shell's display thread. Before opening, it tells the active model browser to ignore its next
 * two selection events, and it resets that count when no editor opens. Failures from editor setup
 * or from the Java model are logged and shown in an error dialog on the given shell.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.view.ModelBrowserView;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

public class OpenInEditorAction implements Runnable {

	private final Shell shell;
	private final SourcedEntity entity;

	public OpenInEditorAction(Shell shell, SourcedEntity entity) {
		assert shell != null;
		assert entity != null;

		this.shell = shell;
		this.entity = entity;
	}

	@Override
	public void run() {
		// Entities without a source anchor are skipped silently, with no dialog.
		if (entity.getSourceAnchor() != null) {
			IJavaElement source = entity.getSource(IJavaElement.class);
			assert source != null;
			try {
				Vera.LOG.finer("Opening " + entity); //$NON-NLS-1$
				ModelBrowserView
						.getActiveViewPart()
						.setIgnoreNextSelectionEvents(2);
				Object opened = null;
				try {
					opened = JavaUI.openInEditor(source);
				} finally {
					// No editor was opened (null or an exception), so the ignore count is reset
					// to 0 and later selection events are not swallowed.
					if (opened == null) {
						ModelBrowserView.getActiveViewPart()
								.setIgnoreNextSelectionEvents(0);
					}
				}
			} catch (PartInitException ex) {
				Vera.LOG.severe(ex.getMessage());
				MessageDialog
						.openError(
								shell,
								"Vera", //$NON-NLS-1$
								"Could not open the associated java element in an editor.\n" //$NON-NLS-1$
										+ "The editor could not be initialized or no workbench page is active"); //$NON-NLS-1$
			} catch (JavaModelException ex) {
				Vera.LOG.severe(ex.getMessage());
				MessageDialog
						.openError(
								shell,
								"Vera", //$NON-NLS-1$
								"Could not open the associated java element in an editor.\n" //$NON-NLS-1$
										+ "The java element does not exist or an exception occured while accessing its underlying resource"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * asyncExec returns at once and run executes later on the display's UI thread, so the editor
	 * and dialogs are only touched from that thread.
	 */
	public void schedule() {
		shell.getDisplay().asyncExec(this);
	}

}
