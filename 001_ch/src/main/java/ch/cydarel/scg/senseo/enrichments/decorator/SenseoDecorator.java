package ch.cydarel.scg.senseo.enrichments.decorator;

import ch.cydarel.scg.senseo.storage.items.SenseoClass;
import ch.cydarel.scg.senseo.storage.items.SenseoWrongPackageException;
import ch.cydarel.scg.senseo.utils.SenseoHelper;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoMetricListener;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Lightweight decorator that puts a small coloured square on package explorer nodes for their
 * cluster index. It registers as a metric listener so labels refresh when the current metric
 * changes; dispose unregisters it.
 */
public class SenseoDecorator extends LabelProvider implements
		ILightweightLabelDecorator, ISenseoMetricListener {

    public static final String ID = "ch.cydarel.scg.senseo.Decorator";

	public SenseoDecorator() {
		SenseoGlobalDispatcher.getInstance().addMetricListener(this);
	}

	@Override
	public void dispose() {
		SenseoGlobalDispatcher.getInstance().deleteMetricListener(this);
		super.dispose();
	}

	public void decorate(Object element, IDecoration decoration) {
		if (element instanceof IPackageFragment) {
			decoratePackage((IPackageFragment) element, decoration);
		}
		if (element instanceof ICompilationUnit) {
			decorateFile((ICompilationUnit) element, decoration);
		}
		// Types and methods are matched by their concrete JDT class name. Elements of other
		// implementation classes, such as those from binary class files, get no overlay.
		if (element instanceof IType
				&& element.getClass().getName().equals(
						"org.eclipse.jdt.internal.core.SourceType")) {
			decorateClass((IType) element, decoration);
		}
		if (element instanceof IMethod
				&& element.getClass().getName().equals(
						"org.eclipse.jdt.internal.core.SourceMethod")) {
			decorateMethod((IMethod) element, decoration);
		}
	}

	/**
	 * 
	 * Add a decorator to method node in package explorer.
	 * 
	 * @param method
	 * @param decoration
	 */
	private void decorateMethod(IMethod method, IDecoration decoration) {
		// -1 means no overlay. It is kept when the storage lookup throws.
		int clusterIndex = -1;
		try {
			clusterIndex = SenseoHelper.getStorageFromMethod(method).getMetricClusterIndex(SenseoHelper.getConfigFromMethod(method).getCurrentMetric(),
						SenseoHelper.getSenseoMethod(method).getMetricCount(SenseoHelper.getConfigFromMethod(method).getCurrentMetric()));
		} catch (SenseoWrongPackageException e) {
			e.printStackTrace();
		}

		if (clusterIndex >= 0) {
			decoration.addOverlay(new SenseoDecoratorImage(clusterIndex));
		}
	}

	/**
	 * 
	 * Add a decorator to package node in package explorer.
	 * 
	 * @param packageElement
	 * @param decoration
	 */
	private void decoratePackage(IPackageFragment packageElement,
			IDecoration decoration) {
		int clusterIndex = -1;
		try {
			clusterIndex = getIndexForPackage(packageElement);
		} catch (SenseoWrongPackageException e) {
			e.printStackTrace();
		}

		if (clusterIndex >= 0) {
			decoration.addOverlay(new SenseoDecoratorImage(clusterIndex));
		}
	}

	/**
	 * 
	 * Add a decorator to file node in package explorer.
	 * 
	 * @param file
	 * @param decoration
	 */
	public void decorateFile(ICompilationUnit file, IDecoration decoration) {
		int clusterIndex = -1;
		try {
			clusterIndex = getIndexForCompilationUnit(file);
		} catch (SenseoWrongPackageException e) {
			e.printStackTrace();
		}

		if (clusterIndex >= 0) {
			decoration.addOverlay(new SenseoDecoratorImage(clusterIndex));
		}
	}

	/**
	 * 
	 * Add a decorator to class node in package explorer.
	 * 
	 * @param type
	 * @param decoration
	 */
	public void decorateClass(IType type, IDecoration decoration) {
		// Only types whose parent is another type are decorated here; top-level types get no
		// overlay. Each decoration pass also registers the nested class as a child of its owner.
		IJavaElement e = type.getParent();
		if (e != null) {
			if (e.getElementType() == IJavaElement.TYPE) {
				IType parent = (IType) e;
                try {
					SenseoClass owner = SenseoHelper.getStorageFromType(type).getClassFromSignaturePlus(parent.getFullyQualifiedName());
					owner.addChildClass(SenseoHelper.getClassFromType(type));
					int clusterIndex = getIndexForType(type);

	                if (clusterIndex >= 0) {
	                	decoration.addOverlay(new SenseoDecoratorImage(clusterIndex));
	                }
				} catch (SenseoWrongPackageException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * Gets unhealthiest color for the given package according to cluster
	 * analysis.
	 * 
	 * @param packageElement
	 * @return unhealthiest cluster index as int
	 * @throws SenseoWrongPackageException
	 *             thrown if the senseo package could not be found
	 */
	private int getIndexForPackage(IPackageFragment packageElement)
			throws SenseoWrongPackageException {
		// Starts at 0, so a package whose units are empty or unreadable still yields 0 and gets a
		// level-0 overlay.
		int result = 0;
		try {
			// A package takes the highest index among its compilation units. A Java model error
			// ends the scan and keeps the maximum found so far.
			for (ICompilationUnit compUnit : packageElement
					.getCompilationUnits()) {
				int tClusterIndex = getIndexForCompilationUnit(compUnit);
				if (tClusterIndex > result) {
					result = tClusterIndex;
				}
			}
		} catch (JavaModelException jme) {
		}

		return result;
	}

	/**
	 * 
	 * Gets unhealthiest color for the given file according to cluster analysis.
	 * 
	 * @param compUnit
	 * @return unhealthiest cluster index as int
	 * @throws SenseoWrongPackageException
	 *             thrown if the senseo package could not be found
	 */
	private int getIndexForCompilationUnit(ICompilationUnit compUnit)
			throws SenseoWrongPackageException {
		// A file takes the highest index among its top-level types, starting from 0 like packages.
		int result = 0;
		try {
			for (IType type : compUnit.getTypes()) {
				int tClusterIndex = getIndexForType(type);
				if (tClusterIndex > result) {
					result = tClusterIndex;
				}
			}
		} catch (JavaModelException jme) {
		}
		return result;
	}

	/**
	 * 
	 * Gets the cluster index for the given type from the maximal metric count
	 * of its methods.
	 * 
	 * @param type
	 * @return cluster index as int
	 * @throws SenseoWrongPackageException
	 *             thrown if the senseo package could not be found
	 */
	private int getIndexForType(IType type) throws SenseoWrongPackageException {
		// A type's index is taken from the highest count of the current metric among its methods.
		return SenseoHelper.getStorageFromType(type).getMetricClusterIndex(SenseoHelper.getConfigFromType(type).getCurrentMetric(),
				SenseoHelper.getStorageFromType(type).getClassMaxMetricCountOfMethods(SenseoHelper.getConfigFromType(type).getCurrentMetric(),
						type.getFullyQualifiedName()));
	}

	/**
	 * 
	 * Fires a label event to trigger ui changes.
	 * 
	 * @param event
	 */
	private void fireLabelEvent(final LabelProviderChangedEvent event) {
		// asyncExec fires the change on the UI thread without blocking the caller.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(event);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * ch.cydarel.scg.senseo.utils.listeners.ISenseoMetricListener#updateCurrentMetric
	 * (java.lang.String)
	 */
	public void updateCurrentMetric(String metricType) {
		// The event names no elements, so every label is refreshed when the metric changes.
		fireLabelEvent(new LabelProviderChangedEvent(this));
	}
}
