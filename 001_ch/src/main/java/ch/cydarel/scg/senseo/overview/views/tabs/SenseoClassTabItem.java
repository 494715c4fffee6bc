/*
 * Builds the "Class" tab for one class signature, filling its callee and sender lists from the
 * current storage's entry for that class. Ctrl-click on a row opens the class named in its first
 * column in an editor, while double-click hands that name to the registered overview view, which
 * appends a tab of the methods between the two classes.
 */
package ch.cydarel.scg.senseo.overview.views.tabs;

import ch.cydarel.scg.senseo.overview.views.SenseoOverviewView;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A tabitem which holds a table with all classes which have collaboration with the active class. 
 *
 */
public class SenseoClassTabItem extends SenseoTabItem {

	
	private String className;
	/**
	 * Set by registerMethodsForClassListener; while null, double-clicks do nothing.
	 */
	private SenseoOverviewView methodsForClassListener;

	public SenseoClassTabItem(final String className, final TabFolder parent,final int style){
		super(parent,style);
		this.className=className;
		// className is assigned first because the overridden getters below read it.
		initializeTabItem();
	}
	
	@Override
	public String getToolTipText() {
		return "Class: " + getClassName();
	}

	@Override
	public String getText() {
		return "Class";
	}

	public String getClassName() {
		return className;
	}

	@Override
	protected List<ISenseoOverViewDAO> getCalleesSet() {
		// A SenseoWrongPackageException from the lookup yields an empty list, so the tab shows no
		// rows instead of failing; getSendersSet does the same.
		try {
			return SenseoGlobalDispatcher.getInstance().getCurrentStorage().getClassFromSignaturePlus(className).getCalleesOverviewDAO();
		} catch (SenseoWrongPackageException e) {
			return new ArrayList<ISenseoOverViewDAO>();
		}
	}

	@Override
	protected List<ISenseoOverViewDAO> getSendersSet() {
		try {
			return SenseoGlobalDispatcher.getInstance().getCurrentStorage().getClassFromSignaturePlus(className).getSendersOverviewDAO();
		} catch (SenseoWrongPackageException e) {
			return new ArrayList<ISenseoOverViewDAO>();
		}
	}


	@Override
	protected MouseListener getMouseListener() {
		return new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Equality means Ctrl with no other modifier, so Ctrl+Shift opens nothing.
				if (e.stateMask == SWT.CTRL) {
					if (e.getSource() instanceof Table) {
						final Table table = (Table) e.getSource();
						TableItem[] selection = table.getSelection();
						// Only the first selected row counts, and its column 0 must resolve to a
						// Java element; otherwise the click is ignored.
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
				if (e.getSource() instanceof Table){
					Table table = (Table)e.getSource();
					TableItem[] selection = table.getSelection();
					if (selection != null && selection.length > 0) {
						notifyMethodsForClassListener(selection[0].getText(0));
					}
				}
				
			}
		};
	}

	private void notifyMethodsForClassListener(final String selectedClassName) {
		if (methodsForClassListener!=null){
			methodsForClassListener.updateMethodsForClass(selectedClassName);
		}
		
	}

	public void registerMethodsForClassListener(SenseoOverviewView senseoOverviewView) {
		methodsForClassListener = senseoOverviewView;
		
	}

	
}
