/*
 * Builds a drill-down tab listing, in a single "Classes" table, what getCollaboratedClassesIn
 * returns for the original package and the other package, titled like "a.b <-> c.d". It overrides
 * initializeTabItem to build that one table instead of the inherited layout, so the callee and
 * sender lists stay empty. Ctrl-click opens the class named in a row's first column; double-click
 * has no action.
 */
package ch.cydarel.scg.senseo.overview.views.tabs;

import ch.cydarel.scg.senseo.storage.items.ISenseoOverViewDAO;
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

public class SenseoClassesOfPackageTabItem extends SenseoTabItem {

	private String packageName;
	private String originalPackageName;

	public SenseoClassesOfPackageTabItem(String originalPackageName, String packageName, TabFolder parent, int style) {
		super(parent, style);
		// Both names are set before initializeTabItem, which reads them for title, tooltip and
		// rows.
		this.originalPackageName = originalPackageName;
		this.packageName = packageName;
		initializeTabItem();
	}
	
	@Override
	protected void initializeTabItem() {
		
		this.setTabItem(new TabItem(parent, style));

		tabItem.setText(getText());
		tabItem.setToolTipText(getToolTipText());

		control = getNewTabControl();
		tabItem.setControl(control);
		
		// The table goes into the inherited sendersTable field; pack is skipped when createTable
		// gives null.
		sendersTable = createTable("Classes", control, getClassesSet());
		if (sendersTable != null) {
			sendersTable.pack();
		}
		
		
	}

	@Override
	public String getToolTipText() {
		return "Classes for " + originalPackageName + " <-> " + getPackageName()+"";
	}

	@Override
	public String getText() {
		return originalPackageName + " <-> " + getPackageName();
	}

	public String getPackageName() {
		return packageName;
	}

	protected List<ISenseoOverViewDAO> getCalleesSet() {
		return new ArrayList<ISenseoOverViewDAO>();
	}

	protected List<ISenseoOverViewDAO> getSendersSet() {
		return new ArrayList<ISenseoOverViewDAO>();
	}
	
	protected List<ISenseoOverViewDAO> getClassesSet() {
		// Unlike the class-based tabs this lookup catches nothing, so any exception from it
		// propagates out of the constructor.
		return SenseoGlobalDispatcher.getInstance().getCurrentStorage().getPackagePlus(originalPackageName).getCollaboratedClassesIn(packageName);
	}

	@Override
	protected MouseListener getMouseListener() {
		return new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				
				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Ctrl alone, first selected row only; column 0 is resolved as a class and an
				// unresolved name is ignored.
				if (e.stateMask == SWT.CTRL) {
					if (e.getSource() instanceof Table) {
						final Table table = (Table) e.getSource();
						TableItem[] selection = table.getSelection();
						if (selection != null && selection.length > 0) {
							final IJavaElement javaElement = SenseoHelper.findJavaElementForClass(selection[0]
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
