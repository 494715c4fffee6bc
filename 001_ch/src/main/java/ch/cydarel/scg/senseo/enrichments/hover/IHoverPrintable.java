package ch.cydarel.scg.senseo.enrichments.hover;

import org.eclipse.jdt.core.IMember;

/**
 * An interface indicating that the element is able to print itself in a html
 * formatted way given a IMember as context
 * 
 */
public interface IHoverPrintable {

	/**
	 * Returns an HTML fragment; the hovered member is passed as context.
	 */
	String printForHover(IMember context);
}
