/*
 * Shows a tab folder that follows the active package, class, method or project reported by
 * SenseoGlobalDispatcher, with which the view registers on creation and unregisters on disposal.
 * Every update funnels into addPackageTab, which clears the folder and rebuilds from the package
 * down: a method update first adds its package and class tabs, then its own, each selected in turn
 * so the deepest one ends up shown. Double-clicks in the package and class tabs call back into the
 * update methods below, which append a drill-down tab.
 */
package ch.cydarel.scg.senseo.overview.views;

import ch.cydarel.scg.senseo.overview.views.tabs.SenseoClassTabItem;
import ch.cydarel.scg.senseo.overview.views.tabs.SenseoClassesOfPackageTabItem;
import ch.cydarel.scg.senseo.overview.views.tabs.SenseoMethodTabItem;
import ch.cydarel.scg.senseo.overview.views.tabs.SenseoMethodsOfClassesTabItem;
import ch.cydarel.scg.senseo.overview.views.tabs.SenseoPackageTabItem;
import ch.cydarel.scg.senseo.storage.items.SenseoClass;
import ch.cydarel.scg.senseo.storage.items.SenseoPackage;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoClassUpdateListener;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoMethodUpdateListener;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoPackageUpdateListener;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoProjectUpdateListener;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class SenseoOverviewView extends ViewPart implements
		ISenseoMethodUpdateListener, ISenseoClassUpdateListener,
		ISenseoPackageUpdateListener, ISenseoProjectUpdateListener {

	/**
	 * References to the tabs currently shown; null while that level is not shown.
	 */
	private TabFolder tabs;
	private SenseoMethodTabItem methodTabItem;
	private SenseoPackageTabItem packageTabItem;
	private SenseoClassTabItem classTabItem;
	private SenseoClassesOfPackageTabItem classForPackageTabItem;
	private SenseoMethodsOfClassesTabItem methodsForClassTabItem;
	
	@Override
	public void createPartControl(Composite parent) {

		tabs = new TabFolder(parent, SWT.BORDER);

		SenseoGlobalDispatcher.getInstance().addPackageListener(this);
		SenseoGlobalDispatcher.getInstance().addClassListener(this);
		SenseoGlobalDispatcher.getInstance().addMethodListener(this);
		SenseoGlobalDispatcher.getInstance().addProjectListener(this);

	}

	@Override
	public void setFocus() {
		tabs.setFocus();

	}

	public void updateActiveMethod(String methodName) {
		addMethodTab(methodName);

	}

	/**
	 * The class tab, and through it the package tab, is rebuilt first, so the method tab always
	 * lands after them.
	 */
	private void addMethodTab(final String methodName) {
		addClassTab(SenseoClass.getClassSignatureFromMethodSignature(methodName));
		if (methodName != null) {
			methodTabItem = new SenseoMethodTabItem(methodName, tabs, SWT.NONE);
			tabs.setSelection(methodTabItem.getTabItem());
		}

	}

	/**
	 * The four removals mirror the registrations in createPartControl.
	 */
	@Override
	public void dispose() {
		SenseoGlobalDispatcher.getInstance().deletePackageListener(this);
		SenseoGlobalDispatcher.getInstance().deleteClassListener(this);
		SenseoGlobalDispatcher.getInstance().deleteMethodListener(this);
		SenseoGlobalDispatcher.getInstance().deleteProjectListener(this);
		disposeTabs();
		super.dispose();
	}

	private void disposeTabs() {
		if (packageTabItem != null)
			packageTabItem.dispose();
		if (methodTabItem != null)
			methodTabItem.dispose();
		if (classTabItem != null)
			classTabItem.dispose();
	}

	public void updateActiveClass(String className) {
		addClassTab(className);

	}

	private void addClassTab(final String className) {
		addPackageTab(SenseoPackage.resolvePackageName(className));
		if (className != null) {
			classTabItem = new SenseoClassTabItem(className, tabs, SWT.NONE);
			// Lets a double-click on a row in the class tab reach updateMethodsForClass.
			classTabItem.registerMethodsForClassListener(this);
			tabs.setSelection(classTabItem.getTabItem());
		}

	}

	public void updateActivePackage(String packageName) {
		addPackageTab(packageName);

	}

	private void addPackageTab(final String packageName) {

		// Empties the folder in three passes: the wrappers, then each TabItem not yet disposed,
		// then the remaining child controls.
		disposeTabs();
		for (TabItem tabItem : tabs.getItems()) {
			if (!tabItem.isDisposed()) {
				tabItem.dispose();
			}
		}
		// The pages of those items and the workaround's composite below are children of the
		// folder, which disposing an item leaves in place.
		for (Control child : tabs.getChildren()) {
			child.dispose();
		}
		
			// Reset so the drill-down methods, which test packageTabItem and classTabItem for
			// null, ignore the tabs just disposed.
			packageTabItem = null;
			methodTabItem = null;
			classTabItem = null;
			classForPackageTabItem = null;
			methodsForClassTabItem = null;

			// Stupid workaround for a stupid bug:
			if (packageName != null) {
				// Adds a first tab with an empty title and empty page, plus a separate composite
				// holding a notice text directly in the folder; the children loop above removes
				// both on the next rebuild.
				TabItem temp = new TabItem(tabs, SWT.NONE);
				temp.setControl(new Composite(tabs, SWT.NONE));
				temp.setText("");
				Composite c = new Composite(temp.getParent(), SWT.NONE);
				Text tempText = new Text(c, SWT.NONE);
				tempText.setText("This is a stupid workaround for a bug, please click away!");
			}

			

			// A null name leaves the folder empty, which is how updateActiveProject clears the
			// view.
			if (packageName != null) {
				packageTabItem = new SenseoPackageTabItem(packageName, tabs,
						SWT.NONE);
				packageTabItem.registerClassForPackageListener(this);
				tabs.setSelection(packageTabItem.getTabItem());
			}

		

	}

	public void updateActiveProject(String projectName) {
		addPackageTab(null);
	}

	/**
	 * Pairs the shown class with the double-clicked one in a new tab titled like "a.A <-> b.B",
	 * appended and selected; ignored while no class tab exists.
	 */
	public void updateMethodsForClass(String selectedClassName) {

		if (classTabItem != null) {
			cleanUpLastTabItem();
			methodsForClassTabItem = new SenseoMethodsOfClassesTabItem(
					classTabItem.getClassName(), selectedClassName, tabs,
					SWT.NONE);
			tabs.setSelection(methodsForClassTabItem.getTabItem());
		}

	}

	/**
	 * Same pattern for packages: pairs the shown package with selectedPackageName in a new
	 * appended, selected tab; ignored without a package tab.
	 */
	public void updateClassesForPackage(String selectedPackageName) {

		if (packageTabItem != null) {
			cleanUpLastTabItem();
			classForPackageTabItem = new SenseoClassesOfPackageTabItem(
					packageTabItem.getPackageName(), selectedPackageName, tabs,
					SWT.NONE);
			tabs.setSelection(classForPackageTabItem.getTabItem());
		}
	}

	private void cleanUpLastTabItem() {
		TabItem lastTabsItem = tabs.getItem(tabs.getItemCount() - 1);
		if (lastTabsItem.getText().equals("Package")){
		} else if(lastTabsItem.getText().equals("Class")){
		} else if (lastTabsItem.getText().equals("Method")){
		} 

	}

}
