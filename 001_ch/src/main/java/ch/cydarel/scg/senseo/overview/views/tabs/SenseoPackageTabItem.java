package ch.cydarel.scg.senseo.overview.views.tabs;

import ch.cydarel.scg.senseo.overview.views.SenseoOverviewView;
import ch.cydarel.scg.senseo.storage.items.ISenseoOverViewDAO;
import ch.cydarel.scg.senseo.utils.SenseoHelper;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The <code>SenseoPackageTabItem</code> is plugin specific implementation of the <code>SenseoTabItem</code>.
 * With this, a little bit overview of package calls are displayed.
 *
 */
public class SenseoPackageTabItem extends SenseoTabItem {

	private String packageName;

	private SenseoOverviewView classForPackageListener;

	/**
	 * 
	 * @param packageName name of the package
	 * @param parent parent widget for this tab item
	 * @param style SWT-styles
	 */
	public SenseoPackageTabItem(final String packageName, final TabFolder parent, final int style) {
		super(parent, style);
		// The field must be set before initializeTabItem runs, because that call reads the package
		// name through getToolTipText, getSendersSet and getCalleesSet.
		this.packageName = packageName;

		// This is called here rather than in the super constructor, so that packageName is already
		// set.
		initializeTabItem();
	}

	/**
	 * Returns the tool tip text for this tab item. The tool tip text is defined as concatenation
	 * of the String 'Package: ' and the package name.
	 * 
	 * @return the tool tip text for this tab item. The tool tip text is defined as concatenation
	 * 	of the String 'Package: ' and the package name.
	 */
	@Override
	public String getToolTipText() {
		return "Package: " + getPackageName(); //$NON-NLS-1$
	}

	/**
	 * Get the text for this tab.
	 * 
	 * @return text for this tab (is in this case {@link String} "Package")
	 */
	@Override
	public String getText() {
		return "Package"; //$NON-NLS-1$
	}

	/**
	 * 
	 * @return the package name for this tab item
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * 
	 * @return data set of methods which are called by the package
	 */
	@Override
	protected List<ISenseoOverViewDAO> getCalleesSet() {
		// Data is read once, at tab creation, from the storage that is current at that moment. The
		// tab does not refresh when the storage changes later.
		return SenseoGlobalDispatcher.getInstance().getCurrentStorage().getPackagePlus(
				packageName).getCalleesOverviewDAO();
	}

	/**
	 * 
	 * @return data set of methods which calls a method of the package
	 */
	@Override
	protected List<ISenseoOverViewDAO> getSendersSet() {
		return SenseoGlobalDispatcher.getInstance().getCurrentStorage().getPackagePlus(
				packageName).getSendersOverviewDAO();
	}

	/**
	 * Creates a new {@link MouseListener} which handles click events.
	 * <ul>
	 * 	<li>double click: shows the classes of the clicked package</li>
	 * 	<li>Ctrl + click: opens java element (package of the clicked row) in the java editor</li>
	 * </ul>
	 * 
	 * @return to the created {@link MouseListener}.
	 */
	@Override
	protected MouseListener getMouseListener() {
		return new MouseListener() {
			public void mouseDoubleClick(final MouseEvent e) {
				if (e.getSource() instanceof Table) {
					Table table = (Table) e.getSource();
					TableItem[] selection = table.getSelection();
					if (selection != null && selection.length > 0) {
						// Column 0 holds the text of the overview entry. Its value is passed on as
						// the selected package name.
						notifyClassForPackageListener(selection[0].getText(0));
					}
				}
			}

			public void mouseDown(final MouseEvent e) {
				// Matches only when Ctrl is the sole modifier held. For example, Ctrl+Shift+click
				// does nothing.
				if (e.stateMask == SWT.CTRL && e.getSource() instanceof Table) {
					Table table = (Table) e.getSource();
					TableItem[] selection = table.getSelection();
					if (selection != null && selection.length > 0) {
						IJavaElement javaElement =
							SenseoHelper.findJavaElementForPackage(selection[0].getText(0));

						// Nothing is opened when no Java element is found for the row text.
						if (javaElement != null) {
							SenseoHelper.openInEditor(javaElement);
						}
					}
				}
			}

			public void mouseUp(final MouseEvent e) {
				//nothing to do
			}
		};
	}

	/**
	 * Notifies the registered listener that a package was selected.
	 * 
	 * @param selectedPackageName the name of the selected package
	 */
	private void notifyClassForPackageListener(final String selectedPackageName) {
		// Without a registered listener, double clicks have no effect.
		if (classForPackageListener != null) {
			classForPackageListener.updateClassesForPackage(selectedPackageName);
		}
	}

	/** Registers the listener for selected packages
	 * 
	 * @param senseoOverviewView the listener to register
	 */
	public void registerClassForPackageListener(final SenseoOverviewView senseoOverviewView) {
		// Only one listener is kept; registering another replaces the previous one.
		classForPackageListener = senseoOverviewView;
	}
}
