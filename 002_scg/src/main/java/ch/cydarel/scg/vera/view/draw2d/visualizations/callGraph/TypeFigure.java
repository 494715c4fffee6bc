/*
 * Draws a type as a grid of small method cells, with one 12 by 12 MethodFigure per method to
 * display, in name order. Both the type figure and each method figure take their colours and hover
 * listeners from the owning CallGraphFigure.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph;

import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.famix.core.entities.Type;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

import java.util.Set;

import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * Displays a {@link Type} and a subset of its {@link Method}s. Has a fixed
 * minimum size.
 * 
 */
public class TypeFigure extends Figure<Type> {

	public TypeFigure(CallGraphFigure cgFigure, Type modelObject,
			Set<? extends Method> methodsToDisplay) {
		super(modelObject);
		assert !methodsToDisplay.isEmpty();
		// The column count is the square root rounded down. For example, 10 methods give 3 columns
		// and 4 rows, so the grid stays roughly square.
		GridLayout layout = new GridLayout(
				(int) Math.sqrt(methodsToDisplay.size()), false);
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		setLayoutManager(layout);
		// One GridData instance is shared as the constraint for every method cell.
		GridData methodConstraint = new GridData(12, 12);
		for (Method method : NamedEntity.sortedByName(methodsToDisplay)) {
			MethodFigure methodFigure = new MethodFigure(cgFigure, method);
			add(methodFigure, methodConstraint);
		}
		// Listeners and colours are applied after the method children have been added.
		cgFigure.addListeners(this);
		cgFigure.setColors(this);
	}

	@Override
	public Dimension getMinimumSize(int wHint, int hHint) {
		// The minimum size is a fixed 10 by 10 whatever the hints, so a layout can shrink this
		// figure below its preferred size.
		return new Dimension(10, 10);
	}

}
