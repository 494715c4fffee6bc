/*
 * Marker annotation access with default behavior, adding nothing to its parent.
 */
package ch.cydarel.scg.senseo.enrichments.annotations;

import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;

public class SenseoMarkerAnnotationAccess extends
		DefaultMarkerAnnotationAccess {

	
	public SenseoMarkerAnnotationAccess() {
	}
}
