package ch.cydarel.scg.vera.view;

import ch.cydarel.scg.vera.model.IJavaModelRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.part.ViewPart;

/**
 * All Visualizations are rendered in descendants of this class.
 * The implementing class should display content according to the visualization requested
 * via {@link #show(String, IJavaModelRepository, IProgressMonitor)}.
 */
public abstract class VisualizationsView extends ViewPart {
	
	/**
	 * ID of this view.
	 */
	public static final String ID =
		"ch.cydarel.scg.vera.visualizations_view";

	/**
	 * Displays some VERA visualization.
	 * @param id is the visualization identifier.
	 * @param model is the data set for the visualization.
	 * @param progress may be useful if the visualization takes some time.
	 */
	public abstract void show(String id, IJavaModelRepository model, IProgressMonitor progress);
	
	/**
	 * Shut down the view.
	 * {@link #show(String, IJavaModelRepository, IProgressMonitor)} needs to work afterwards.
	 */
	public abstract void showNothing();
	
	
	/**
	 * To be thrown by {@link #show(String, IJavaModelRepository, IProgressMonitor)}
	 * when given an id that does not belong to any provided visualization.
	 */
	protected class UnsupportedVisualizationException extends UnsupportedOperationException {
		/**
		 * As an inner class it needs an enclosing view instance, whose runtime class is named in
		 * the message.
		 */
		public UnsupportedVisualizationException(String id) {
			// Gives e.g. "class X does not provide 'foo'" for a view class X and id "foo".
			super(VisualizationsView.this.getClass() + " does not provide '" + id + "'");
		}
	}
}
