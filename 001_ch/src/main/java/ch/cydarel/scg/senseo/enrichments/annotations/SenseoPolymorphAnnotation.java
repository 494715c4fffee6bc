/*
 * Abstract annotation type that also presents itself; it declares no members.
 */
package ch.cydarel.scg.senseo.enrichments.annotations;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;

public abstract class SenseoPolymorphAnnotation extends Annotation implements
		IAnnotationPresentation {
}
