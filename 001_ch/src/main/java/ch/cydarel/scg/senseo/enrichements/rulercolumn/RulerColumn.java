/*
 * Shows Senseo annotations in an editor's vertical ruler by wrapping an AnnotationRulerColumn,
 * created lazily, that draws four Senseo annotation types through a Senseo annotation access.
 * Drawing, layout, font and model calls pass straight to that delegate. Ruler queries and listener
 * registration pass on only when the delegate implements the matching interface; otherwise they
 * fall back to -1, null or doing nothing.
 */
package ch.cydarel.scg.senseo.enrichements.rulercolumn;

import ch.cydarel.scg.senseo.enrichments.annotations.SenseoAnnotationHover;
import ch.cydarel.scg.senseo.enrichments.annotations.SenseoMarkerAnnotationAccess;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.IVerticalRulerInfoExtension;
import org.eclipse.jface.text.source.IVerticalRulerListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.texteditor.rulers.AbstractContributedRulerColumn;

/**
 * Vertical ruler column showing Senseo annotations, delegating to an
 * {@link AnnotationRulerColumn}.
 */
@SuppressWarnings("restriction")
public class RulerColumn extends AbstractContributedRulerColumn 
implements IVerticalRulerInfo, IVerticalRulerInfoExtension {
    /**
     * Extension ID of this extension
     */
	public final static String ID="ch.cydarel.scg.senseo.enrichements.rulercolumn";
	/**
	 * Width of the column in the ruler
	 */
	public static final int VERTICAL_RULER_WIDTH = 30;
	public static final int VERTICAL_RULER_HEIGHT = 12;

	/**
	 * The delegate being wrapped
	 */
	private IVerticalRulerColumn fDelegate;

	public RulerColumn() {
		// The delegate is built here already, so getControl, getWidth and the other forwarding
		// methods don't meet a null delegate before createControl runs.
		initialize();
	}

	/**
	 * Create the control of this RulerColumn
	 */
	public Control createControl(CompositeRuler parentRuler, Composite parentControl) {
		// Does nothing when the delegate already exists, so the column keeps the delegate and
		// annotation types it was given.
		initialize();
		return fDelegate.createControl(parentRuler, parentControl);
	}

	/**
	 * Initialize the delegate of this object if not already done.
	 */
	private void initialize() {
		if (fDelegate == null) {
			// The delegate draws only annotations whose type is added below, in a column 30 pixels
			// wide.
			fDelegate = new AnnotationRulerColumn(VERTICAL_RULER_WIDTH, new SenseoMarkerAnnotationAccess());
			((AnnotationRulerColumn) fDelegate).addAnnotationType("ch.cydarel.scg.senseo.enrichments.annotations");
			((AnnotationRulerColumn) fDelegate).addAnnotationType("ch.cydarel.scg.senseo.enrichments.annotations.light");
			((AnnotationRulerColumn) fDelegate).addAnnotationType("ch.cydarel.scg.senseo.enrichments.annotations.middle");
			((AnnotationRulerColumn) fDelegate).addAnnotationType("ch.cydarel.scg.senseo.enrichments.annotations.severe");
		}
	}

	public Control getControl() {
		return fDelegate.getControl();
	}

	public int getWidth() {
		// Reports one pixel more than the delegate, so a 30-pixel delegate yields a width of 31.
		return fDelegate.getWidth() + 1;
	}

	public void redraw() {
		fDelegate.redraw();
	}

	public void setFont(Font font) {
		fDelegate.setFont(font);
	}

	public void setModel(IAnnotationModel model) {
		fDelegate.setModel(model);
	}

	public void setDelegate(IVerticalRulerColumn delegate) {
		// Assert.isLegal throws IllegalArgumentException when its condition is false, so the
		// delegate can be set only while none exists and never to null.
		Assert.isLegal(fDelegate == null);
		Assert.isLegal(delegate != null);

		fDelegate = delegate;
	}

	public void addVerticalRulerListener(IVerticalRulerListener listener) {
		// When the delegate lacks the extension interface, the listener is dropped without an
		// error.
		if (fDelegate instanceof IVerticalRulerInfoExtension) {
			((IVerticalRulerInfoExtension) fDelegate)
					.addVerticalRulerListener(listener);
		}
	}

	public IAnnotationHover getHover() {
		// A new hover is built on each call over the model current at that moment, which may be
		// null.
		return new SenseoAnnotationHover(this.getModel());
	}

	public IAnnotationModel getModel() {
		if (fDelegate instanceof IVerticalRulerInfoExtension) {
			return ((IVerticalRulerInfoExtension) fDelegate).getModel();
		}
		// Null when the delegate can't report a model.
		return null;
	}

	public void removeVerticalRulerListener(IVerticalRulerListener listener) {
		if (fDelegate instanceof IVerticalRulerInfoExtension) {
			((IVerticalRulerInfoExtension) fDelegate)
					.removeVerticalRulerListener(listener);
		}
	}

	public int getLineOfLastMouseButtonActivity() {
		if (fDelegate instanceof IVerticalRulerInfo) {
			return ((IVerticalRulerInfo) fDelegate)
					.getLineOfLastMouseButtonActivity();
		}
		// -1 means no line is known.
		return -1;
	}

	public int toDocumentLineNumber(int y_coordinate) {
		if (fDelegate instanceof IVerticalRulerInfo) {
			return ((IVerticalRulerInfo) fDelegate)
					.toDocumentLineNumber(y_coordinate);
		}
		// -1 means the y coordinate can't be mapped to a document line.
		return -1;
	}
}
