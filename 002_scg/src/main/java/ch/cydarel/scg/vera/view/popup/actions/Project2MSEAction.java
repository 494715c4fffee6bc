/*
 * Exports the Java project selected in the workbench to an MSE file from a popup menu action. The
 * workbench calls setActivePart and selectionChanged first, which store the shell and selection
 * that run relies on. run converts the first selected element to a Java project and asks for a
 * target file in a save dialog. It then schedules a background Job that obtains the project's
 * model from Vera and writes it as MSE, turning every failure into an error status instead of
 * throwing.
 */
package ch.cydarel.scg.vera.view.popup.actions;

import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class Project2MSEAction implements IObjectActionDelegate {

	private ISelection fSelection;
	private Shell shell;
	/**
	 * Folder of the last confirmed save, null until the first one; it replaces the platform's
	 * default start folder in later dialogs.
	 */
	private String defaultSavePath = null;

	/**
	 * Constructor for Project2MSEAction.
	 */
	public Project2MSEAction() {
		// IMP: Keep this constructor public else Eclipse cannot instantiate it.
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Both asserts check that the workbench callbacks ran before run, and they act only when
		// assertions are enabled.
		assert this.shell != null;

		assert fSelection instanceof IStructuredSelection;

		final IJavaProject project = getFirstSelectedJavaProject();
		FileDialog dialog = createSaveDialog(project.getElementName());
		final String filename = dialog.open();
		// open() returns null when the dialog is cancelled
		if (filename == null || filename.isEmpty()) {
			return;
		}

		// Remembers the chosen file's folder so the next dialog from this delegate opens there.
		defaultSavePath = dialog.getFilterPath();

		Job actionJob = new Job("Export project '" + project.getElementName() + "' to '"
				+ filename + "'") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The writer is opened before the model is fetched, and try-with-resources closes
				// it on every path, including failures.
				try (FileWriter file = new FileWriter(filename)) {
					// The job's monitor is passed through to the model lookup.
					final IJavaModelRepository model = Vera.getDefault().getModel(project, monitor);
					model.exportMSE(file);
					return Status.OK_STATUS;
				} catch (IOException e) {
					return Vera.errorStatus("Cannot write the mse file for project '"
							+ project.getElementName() + "' to '" + filename + "'", e);
				} catch (CoreException e) {
					return Vera.errorStatus("Cannot import the model for project '"
							+ project.getElementName() + "'", e);
				} catch (Throwable e) {
					return Vera.errorStatus("Error while exporting project '"
							+ project.getElementName() + "' to MSE", e);
				}
			}
		};
		actionJob.schedule();
	}

	private FileDialog createSaveDialog(String projectName) {
		final FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText("Choose where to save the generated mse file.");
		String[] filterNames = new String[] { "MSE Files", "All Files (*)" };
		String[] filterExtensions = new String[] { "*.mse;*.MSE", "*" };
		String filterPath = "/";
		String platform = SWT.getPlatform();
		// Windows platforms get the "*.*" all-files pattern and "c:\" as the start folder instead
		// of "*" and "/".
		if (platform.equals("win32") || platform.equals("wpf")) {
			filterNames = new String[] { "MSE Files", "All Files (*.*)" };
			filterExtensions = new String[] { "*.mse;*.MSE", "*.*" };
			filterPath = "c:\\";
		}
		if (defaultSavePath != null && !defaultSavePath.isEmpty()) {
			filterPath = defaultSavePath;
		}
		dialog.setFilterExtensions(filterExtensions);
		dialog.setFilterNames(filterNames);
		dialog.setFilterPath(filterPath);
		// For a project named "core" this gives "core_" plus twelve timestamp digits plus ".mse".
		String defaultFilename = projectName + qualifyer() + ".mse";
		dialog.setFileName(defaultFilename);
		// The dialog asks for confirmation before an existing file is chosen.
		dialog.setOverwrite(true);
		return dialog;
	}

	private String qualifyer() {
		// One millisecond value feeds every field through index 1$, giving an underscore then
		// year, month, day, hour and minute digits.
		return String.format("_%1$tY%1$tm%1$td%1$tH%1$tM", System.currentTimeMillis());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = selection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	private IJavaProject getFirstSelectedJavaProject() {
		// IMP: Check that user selected at least one
		return Vera4Java.asJavaProject(((IStructuredSelection) fSelection).getFirstElement());
	}

}
