/*
 * A Java editor that marks each type and method of the open compilation unit in the overview
 * ruler, coloring each mark by the cluster its stored count falls in for the project's current
 * metric. updateSenseoInfos rebuilds these marks from scratch. It runs when the editor
 * initializes, after each reconcile, and whenever the global dispatcher reports a metric change or
 * a storage update. Storage is fetched lazily per project, which also registers the storage
 * listener, and dispose removes both listeners. Moving the outline selection to a method or type
 * pushes the project, package, class and method names to the dispatcher.
 */
package ch.cydarel.scg.senseo.enrichments.editor;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.enrichments.annotations.SenseoAnnotation;
import ch.cydarel.scg.senseo.enrichments.annotations.SenseoClassAnnotation;
import ch.cydarel.scg.senseo.enrichments.annotations.SenseoMethodAnnotation;
import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.storage.items.SenseoClass;
import ch.cydarel.scg.senseo.storage.items.SenseoMethod;
import ch.cydarel.scg.senseo.utils.SenseoHelper;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoMetricListener;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoStorageListener;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class SenseoEditor extends CompilationUnitEditor implements
		ISenseoMetricListener, ISenseoStorageListener {
	
	/**
	 * Stays null until getStorage first runs; dispose uses that to tell whether a storage listener
	 * was ever registered for the project.
	 */
	private SenseoStorage storage;

	public SenseoEditor() {
		super();
	}

	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		SenseoGlobalDispatcher.getInstance().addMetricListener(this);
		// The first pass already needs the project name, which getProjectName reads from a
		// file-backed editor input.
		updateSenseoInfos();
	}

	@Override
	public void dispose() {
		SenseoGlobalDispatcher.getInstance().deleteMetricListener(this);
		// A storage listener exists only if getStorage ran, so it is removed only then, under the
		// same project name it was added with.
		if (storage != null) {
			SenseoGlobalDispatcher.getInstance().deleteStorageListener(storage.getProjectName(), this);
		}
		super.dispose();
	}

	/**
	 * Colors the icons in the vertical ruler 
	 */
	private void updateSenseoInfos() {
		ICompilationUnit unit;

		unit = (ICompilationUnit) getInputJavaElement();
		// Without a Java element the method returns before cleanModel, so any existing marks are
		// left as they are.
		if (unit == null)
			return;

		List<IType> types;
		try {
			// getAllTypes includes nested types, so each gets its own mark; on a model error the
			// list is empty and the pass only clears old marks.
			types = Arrays.asList(unit.getAllTypes());
		} catch (JavaModelException e) {
			types = new ArrayList<IType>();
		}

		IAnnotationModel model = getModel();
		// Clearing first keeps repeated passes from stacking duplicate marks on the same member.
		cleanModel(model);

		for (IType type : types) {
			SenseoClass senseoClass = getStorage().getSenseoClass(
					type.getFullyQualifiedName());
			if (senseoClass != null) {
				// The class is placed in a cluster by the highest count among its methods, and the
				// shown cluster number is clusterIndex + 1, so index 0 displays as 1.
				int clusterIndex = getStorage().getMetricClusterIndex(
						getConfig().getCurrentMetric(),
						senseoClass.getClassMaxMetricCountOfMethods(getConfig()
								.getCurrentMetric()));
				model
						.addAnnotation(
								new SenseoClassAnnotation(
										SenseoAnnotation
												.getAnnotationType(clusterIndex),
										senseoClass.getShortName(),
										clusterIndex + 1, getConfig()
												.getCurrentMetricIdentifierString()
												+ ": "), srcRangePosition(type));

				List<IMethod> methods;
				try {
					methods = Arrays.asList(type.getMethods());
				} catch (JavaModelException e) {
					methods = new ArrayList<IMethod>();
				}

				for (IMethod method : methods) {
					// The lookup key is the signature built by SenseoHelper; methods with no
					// stored entry get no mark.
					SenseoMethod senseoMethod = senseoClass
							.getMethod(SenseoHelper
									.createMethodSignature(method));
					if (senseoMethod != null) {

						// The field is already set here, because getStorage ran for this class's
						// lookup above.
						clusterIndex = storage
								.getMetricClusterIndex(getConfig()
										.getCurrentMetric(), senseoMethod
										.getMetricCount(getConfig()
												.getCurrentMetric()));

						model
								.addAnnotation(
										new SenseoMethodAnnotation(
												SenseoAnnotation
														.getAnnotationType(clusterIndex),
												senseoMethod.getFullSignature(),
												senseoMethod.getMetricCount(getConfig()
														.getCurrentMetric()),
												clusterIndex + 1, getConfig()
														.getCurrentMetricIdentifierString()), srcRangePosition(method));

					}
				}

			}
		}

		// refresh the ruler
		getOverviewRuler().update();
	}

	/**
	 * clean Senseo annotations from a model
	 * 
	 * @param model
	 *            from which to clean
	 */
	private void cleanModel(IAnnotationModel model) {
		// Only SenseoAnnotation instances are removed; marks from other sources in the same ruler
		// model stay.
		for (Iterator<Annotation> iter = model.getAnnotationIterator(); iter
				.hasNext();) {
			Annotation annotation = iter.next();
			if (annotation instanceof SenseoAnnotation) {
				model.removeAnnotation(annotation);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor#reconciled(org.eclipse.jdt.core.dom.CompilationUnit,
	 *      boolean, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void reconciled(CompilationUnit ast, boolean forced,
			IProgressMonitor progressMonitor) {
		super.reconciled(ast, forced, progressMonitor);
		updateSenseoInfos();
	}

	/**
	 * get the project of this compilation unit
	 * 
	 * @return the project, or <code>null</code> if the input is not a file
	 */
	private IProject getProject() {
		IEditorInput input = getEditorInput();
		if (input instanceof IFileEditorInput) {
			return ((IFileEditorInput) input).getFile().getProject();
		} else {
			return null;
		}
	}

	/**
	 * get the name of the project of this compilation unit
	 * 
	 * @return the project name
	 */
	private String getProjectName() {
		return getProject().getName();
	}

	/**
	 * get the model of the element
	 * 
	 * @return annotationmodel
	 */
	private IAnnotationModel getModel() {
		// Marks go into the overview ruler's model, so updateSenseoInfos refreshes that ruler once
		// all are added.
		return getOverviewRuler().getModel();
	}

	/**
	 * get corresponding storage
	 * 
	 * @return the storage of the project
	 */
	public SenseoStorage getStorage() {
		// The storage and the storage listener are set up once, on first use, for this editor's
		// project; dispose() removes the listener again.
		if (this.storage == null) {
			// One storage per project name, and the listener is keyed by the same name, so the
			// editor hears only its own project's updates.
			this.storage = SenseoStorage.getInstance(this.getProjectName());
			SenseoGlobalDispatcher.getInstance().addStorageListener(
					this.getProjectName(), this);
		}
		return this.storage;
	}

	/**
	 * get the correct Position of a IMember
	 * 
	 * @param member
	 * @return the position of the member without its javadoc
	 */
	private static Position srcRangePosition(IMember member) {
		// Returns the member's range minus a leading Javadoc; e.g. source offset 100, length 300
		// with Javadoc length 40 gives offset 140, length 260.
		Position result = null;
		ISourceRange javaDocRange;
		ISourceRange sourceRange;

		try {
			javaDocRange = member.getJavadocRange();
		} catch (JavaModelException e) {
			javaDocRange = null;
		}
		try {
			sourceRange = member.getSourceRange();
		} catch (JavaModelException e) {
			sourceRange = null;
		}

		int offset = 0;
		int length = 0;

		// This subtraction assumes the Javadoc starts the source range.
		if (javaDocRange != null) {
			if (sourceRange != null) {
				offset = sourceRange.getOffset() + javaDocRange.getLength();
				length = sourceRange.getLength() - javaDocRange.getLength();
				result = new Position(offset, length);
			}
		} else if (sourceRange == null) {
			// With neither range available the mark sits at offset 0 with length 0.
			result = new Position(0, 0);
		}

		// Reached when there is no Javadoc but a source range exists, so the whole range is used.
		if (result == null) {
			offset = sourceRange.getOffset();
			length = sourceRange.getLength();
			result = new Position(offset, length);
		}
		return result;
	}

	/**
	 * get corresponding config
	 * 
	 * @return the config of the project
	 */
	private SenseoConfig getConfig() {
		// The config is looked up by project name on every call, so a metric switch shows up on
		// the next pass.
		return SenseoConfig.getSenseoConfig(getProjectName());
	}

	/**
	 * Notify this Class to update Annotations because the selected metric
	 * changed
	 */
	public void updateCurrentMetric(String metricId) {
		// metricId is not used; the rebuild reads the current metric from the config instead.
		this.updateSenseoInfos();
	}

	/**
	 * Listen to updates of Storage
	 */
	public void updatedStorage() {
		this.updateSenseoInfos();
	}

	/**
	 * notify SenseoDispatcher
	 */
	@Override
	protected void synchronizeOutlinePage(ISourceReference element,
			boolean checkIfOutlinePageActive) {
		super.synchronizeOutlinePage(element, checkIfOutlinePageActive);

		// A method selection also reports its declaring type, package and project; a type
		// selection reports from the type upward.
		if (element instanceof IMethod) {
			updateMethod((IMethod) element);
		} else if (element instanceof IType) {
			notifyClass((IType) element);
		}
	}
	
	private void updateMethod(IMethod method) {
		// Notifying the class first means the dispatcher gets project, package and class before
		// the method.
		this.notifyClass(method.getDeclaringType());
		// The method key is the class's fully qualified name, a dot, then the signature that
		// SenseoHelper builds.
		SenseoGlobalDispatcher.getInstance().updateMethod(
				SenseoHelper.getClassFQNameFromMethod(method) + "."
						+ SenseoHelper.createMethodSignature(method));
	}

	private void notifyClass(IType classElement) {
		this.notifyPackage(classElement.getPackageFragment());
		SenseoGlobalDispatcher.getInstance().updateClass(
				classElement.getFullyQualifiedName());
	}

	private void notifyPackage(IPackageFragment packageFragment) {
		// Each package notification registers its Java project first.
		this.notifyProject(packageFragment.getJavaProject());
		SenseoGlobalDispatcher.getInstance().updatePackage(
				packageFragment.getElementName());
	}

	private void notifyProject(IJavaProject javaProject) {
		SenseoGlobalDispatcher.getInstance().registerJavaProject(javaProject);
	}

}
