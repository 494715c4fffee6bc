package ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph;

import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

/**
 * Used by {@link TypeFigure} to display a method. Adds itself as a listener to
 * the {@link CallGraphFigure} to highlight {@link Connection}s and sets its
 * colors accordingly.
 * 
 */
public class MethodFigure extends Figure<Method> {

	/**
	 * Colors are set before listeners are added. Both calls rely on cgFigure's visualizer.
	 */
	public MethodFigure(CallGraphFigure cgFigure, Method method) {
		super(method);
		cgFigure.setColors(this);
		cgFigure.addListeners(this);
	}

}
