/*
 * Turns a workbench selection into dispatcher updates for the first Java element in it.
 * selectionChanged sorts the element by kind and hands a method or type to notifyClass, which
 * calls notifyPackage first. So a method update comes after the updates for its project, package
 * and class, in that order. Other Java elements only register their project, and selections that
 * are not structured are ignored.
 */
package ch.cydarel.scg.senseo.utils.listeners;

import ch.cydarel.scg.senseo.utils.SenseoHelper;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Sends the Java element selected in a view (e.g. the Package Explorer) to the dispatcher, the
 * same way the Senseo editor sends the element at its caret: project, package, class, method.
 */
public class SenseoSelectionListener implements ISelectionListener {

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		// Only the first element counts when several are selected. An empty selection gives null,
		// which matches none of the instanceof tests, so nothing is sent.
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (element instanceof IMethod) {
			IMethod method = (IMethod) element;
			notifyClass(method.getDeclaringType());
			// The method key is the declaring class's qualified name, a dot and the short
			// signature from SenseoHelper, such as demo.shop.Cart.add(Item, int) in the tests.
			SenseoGlobalDispatcher.getInstance().updateMethod(
					SenseoHelper.getClassFQNameFromMethod(method) + "." + SenseoHelper.createMethodSignature(method));
		} else if (element instanceof IType) {
			notifyClass((IType) element);
		} else if (element instanceof IPackageFragment) {
			notifyPackage((IPackageFragment) element);
		} else if (element instanceof IJavaElement) {
			// Any other Java element, such as a project or compilation unit, only registers the
			// project it belongs to.
			SenseoGlobalDispatcher.getInstance().registerJavaProject(((IJavaElement) element).getJavaProject());
		}
	}

	/**
	 * Registers the type's project and package before the class, so the class update always
	 * follows the package update for the same type.
	 */
	private void notifyClass(IType type) {
		notifyPackage(type.getPackageFragment());
		SenseoGlobalDispatcher.getInstance().updateClass(type.getFullyQualifiedName());
	}

	private void notifyPackage(IPackageFragment packageFragment) {
		SenseoGlobalDispatcher.getInstance().registerJavaProject(packageFragment.getJavaProject());
		// The package fragment's element name is its dotted name, for example demo.shop.
		SenseoGlobalDispatcher.getInstance().updatePackage(packageFragment.getElementName());
	}
}
