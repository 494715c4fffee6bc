/*
 * Supplies ruler hover text for a line by scanning the annotation model for the first
 * SenseoMethodAnnotation whose start offset lies on that line and returning its text, or an empty
 * string when none matches.
 */
package ch.cydarel.scg.senseo.enrichments.annotations;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

public class SenseoAnnotationHover implements IAnnotationHover {

	private IAnnotationModel model;

	public SenseoAnnotationHover(IAnnotationModel model) {
		this.model = model;
	}

	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		@SuppressWarnings("unchecked")
		Iterator<Annotation> it = model.getAnnotationIterator();
		while (it.hasNext()) {
			Annotation an = it.next();
			if (an instanceof SenseoMethodAnnotation)
				try {
					int line = sourceViewer.getDocument().getLineOfOffset(
							model.getPosition(an).getOffset());
					// Only the start offset is compared, so a multi-line annotation answers for
					// its first line alone.
					if (lineNumber == line)
						return an.getText();
				} catch (BadLocationException e) {
				}
		}
		return "";
	}

}
