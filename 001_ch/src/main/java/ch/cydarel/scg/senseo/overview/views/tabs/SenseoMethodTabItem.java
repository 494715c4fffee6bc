/*
 * Builds the "Method" tab for one method signature, filling the inherited callee and sender tables
 * from the current storage's entry for that method. Ctrl-click on a row opens the method named in
 * its first column in an editor; double-click does nothing, so no further tab opens from here.
 */
package ch.cydarel.scg.senseo.overview.views.tabs;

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
 * A tabitem which holds two tables, one with all classes which collaborates with this method and one with all collaborated methods.
 *
 */
public class SenseoMethodTabItem extends SenseoTabItem {
	
	private String methodName;

	public SenseoMethodTabItem(final String methodName, final TabFolder parent,	final int style) {
		super(parent, style);
		this.methodName = methodName;
		// methodName is set first because the overridden getters read it.
		initializeTabItem();
		
	}

	@Override
	public String getText() {
		return "Method";
	}

	@Override
	public String getToolTipText() {
		return "Method: " + getMethodName();
	}

	private String getMethodName() {
		return methodName;
	}

	@Override
	protected List<ISenseoOverViewDAO> getCalleesSet() {
		// No exception is caught here, unlike the class tab's lookups; anything thrown propagates
		// to the code creating the tab.
		return SenseoGlobalDispatcher.getInstance().getCurrentStorage().getMethodFromSignaturePlus(methodName).getCalleesOverviewDAO();
	}

	@Override
	protected List<ISenseoOverViewDAO> getSendersSet() {
		return SenseoGlobalDispatcher.getInstance().getCurrentStorage().getMethodFromSignaturePlus(methodName).getSendersOverviewDAO();
	}
	
	@Override
	protected MouseListener getMouseListener() {
		return new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				
				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Ctrl with no other modifier; the first selected row's column 0 is resolved as a
				// method, and nothing happens when it cannot be resolved.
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
