/*
 * Builds the drill-down tab opened by double-clicking a class row in the class tab: one table of
 * what getCollaboratedMethodsIn returns for the shown class and the selected one, titled like "a.A
 * <-> b.B". It overrides initializeTabItem to build that single table instead of the inherited
 * layout, leaving the callee and sender lists empty. Ctrl-click opens a row's method in an editor;
 * double-click has no action.
 */
package ch.cydarel.scg.senseo.overview.views.tabs;

import ch.cydarel.scg.senseo.storage.items.ISenseoOverViewDAO;
import ch.cydarel.scg.senseo.storage.items.SenseoWrongPackageException;
import ch.cydarel.scg.senseo.utils.SenseoHelper;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class SenseoMethodsOfClassesTabItem extends SenseoTabItem {

	private String className;
	private String originalClassName;

	public SenseoMethodsOfClassesTabItem(String originalClassName, String className, TabFolder parent, int style) {
		super(parent, style);
		this.originalClassName = originalClassName;
		// Both names are read by initializeTabItem, so they are assigned before it runs.
		this.className = className;
		initializeTabItem();
	}
	
	@Override
	protected void initializeTabItem() {
		
		this.setTabItem(new TabItem(parent, style));

		tabItem.setText(getText());
		tabItem.setToolTipText(getToolTipText());

		control = getNewTabControl();
		tabItem.setControl(control);
		
		// The method list goes into the inherited sendersTable field under the heading "Classes";
		// pack is skipped when createTable gives null.
		sendersTable = createTable("Classes", control, getMethodsSet());
		if (sendersTable != null) {
			sendersTable.pack();
		}
		
		
	}

	private List<ISenseoOverViewDAO> getMethodsSet() {
		try {
			// originalClassName comes from the class tab and is looked up by name here; a
			// SenseoWrongPackageException gives an empty table instead of an error.
			return SenseoGlobalDispatcher.getInstance().getCurrentStorage().getClassByNamePlus(originalClassName).getCollaboratedMethodsIn(className);
		} catch (SenseoWrongPackageException e) {
			return new ArrayList<ISenseoOverViewDAO>();

		}
	}

	@Override
	public String getToolTipText() {
		return "Methods for " + originalClassName + " <-> " + getClassName();
	}

	@Override
	public String getText() {
		return originalClassName + " <-> " + getClassName();
	}

	public String getClassName() {
		return className;
	}

	/**
	 * Empty, as the single table above is fed by getMethodsSet instead.
	 */
	protected List<ISenseoOverViewDAO> getCalleesSet() {
		return new ArrayList<ISenseoOverViewDAO>();
	}

	protected List<ISenseoOverViewDAO> getSendersSet() {
		return new ArrayList<ISenseoOverViewDAO>();
	}
	
	@Override
	protected MouseListener getMouseListener() {
		return new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				
				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Ctrl alone only. Column 0 of the first selected row holds a method signature, so
				// it is resolved with findJavaElementForMethod; an unresolved name is ignored.
				if (e.stateMask == SWT.CTRL) {
					if (e.getSource() instanceof Table) {
						final Table table = (Table) e.getSource();
						TableItem[] selection = table.getSelection();
						if (selection != null && selection.length > 0) {
							final IJavaElement javaElement = SenseoHelper.findJavaElementForMethod(selection[0]
									.getText(0));
							if (javaElement != null) {
								SenseoHelper.openInEditor(javaElement);
							}
						}
					}
				}
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
		};
	}
	
}
