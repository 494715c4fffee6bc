/*
 * Turns double clicks on a rendered jMondrian view into opened Java editors. The clicked entity is
 * looked up from the renderer's shape factory on the AWT thread. The rest runs on the SWT display
 * thread through asyncExec, because the editor and the dialogs belong to the SWT shell. A double
 * click on empty space shows an information dialog, and an entity without a source anchor is
 * ignored. If the editor cannot be opened, the failure is logged and reported in an error dialog.
 */
package ch.cydarel.scg.vera.view.jMondrian;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import lrg.jMondrian.view.ShapeElementFactory;
import lrg.jMondrian.view.ViewRenderer;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

/**
 * This mouse listener implements the linking of SourcedEntities
 * to java editors. Double clicking on an entity which has an associated java
 * element opens the editor corresponding to the java element.
 *
 */
class VeraMouseListener implements MouseListener {

	private Logger log = Logger.getLogger("Vera");

	private final Shell shell;
	private final ViewRenderer renderer;

	VeraMouseListener(ViewRenderer renderer, Shell swtShell) {
		this.renderer = renderer;
		this.shell = swtShell;
	}

	public void mouseClicked(final MouseEvent ev) {

		ShapeElementFactory shapes = renderer.getShapeFactory();
		// The lookup happens before asyncExec, so it uses this event's coordinates. The cast fails
		// for any hit entity that is not a SourcedEntity.
		final SourcedEntity entity = (SourcedEntity)shapes.findEntity(ev.getX(), ev.getY());

		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Single clicks still schedule this runnable but do nothing. Only a click count of
				// exactly 2 acts, so a triple click is ignored too.
				if (ev.getClickCount() == 2) {
					if (entity == null) {
						log.fine("double click on background -> no action");
						MessageDialog.openInformation(shell, "Vera", "Double clicking opens an editor if the mouse " +
								"curser is placed over an entity.\n(This annoying message is only there for debugging purposes)");
						return;
					}
					if (entity.getSourceAnchor() == null) {
						return;
					}
					IJavaElement source = entity.getSource(IJavaElement.class);
					assert source != null;
					try {
						log.fine("opening " + entity);
						JavaUI.openInEditor(source);
					} catch (PartInitException ex) {
						log.severe(ex.getMessage());
						MessageDialog.openError(shell, "Vera", "Could not open the associated java element in an editor.\n" +
								"The editor could not be initialized or no workbench page is active");
					} catch (JavaModelException ex) {
						log.severe(ex.getMessage());
						MessageDialog.openError(shell, "Vera", "Could not open the associated java element in an editor.\n" +
								"The java element does not exist or an exception occured while accessing its underlying resource");
					}
				}
			}
		});
	}

	public void mousePressed(MouseEvent e) {
		// do nothing
	}

	public void mouseReleased(MouseEvent e) {
		// do nothing
	}

	public void mouseEntered(MouseEvent e) {
		// do nothing
	}

	public void mouseExited(MouseEvent e) {
		// do nothing
	}
}
