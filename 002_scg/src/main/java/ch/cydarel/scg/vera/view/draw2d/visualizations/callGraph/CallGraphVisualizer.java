package ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.vera.extensions.VeraVisualizer;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

import org.eclipse.swt.graphics.Color;

/**
 * Interface defining all customization options for a {@link CallGraphFigure}.
 * 
 */
public interface CallGraphVisualizer extends VeraVisualizer {

	/**
	 * Called from the TypeFigure constructor after its method figures have been added.
	 */
	void setColors(TypeFigure figure);

	void setColors(MethodFigure figure);

	Color getDefaultConnectionColor();

	/**
	 * Called for every type and method figure, after the hover highlighter is attached.
	 */
	void addListeners(Figure<? extends SourcedEntity> figure);

	/**
	 * Color to be used to highlight inbound dependencies of a {@link Method},
	 * {@link Type} or the {@link Type} of a {@link Method}
	 */
	Color getInboundColor();

	/**
	 * Color to be used to highlight outbound dependencies of a {@link Method},
	 * {@link Type} or the {@link Type} of a {@link Method}
	 */
	Color getOutboundColor();

}
