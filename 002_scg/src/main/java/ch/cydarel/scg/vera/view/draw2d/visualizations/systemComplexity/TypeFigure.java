/*
 * Wraps an IType in a figure whose minimum size is always 10 by 10, whatever width and height
 * hints are given.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations.systemComplexity;

import ch.cydarel.scg.famix.core.interfaces.IType;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

import org.eclipse.draw2d.geometry.Dimension;

class TypeFigure extends Figure<IType> {

	public TypeFigure(IType clazz) {
		super(clazz);
	}

	@Override
	public Dimension getMinimumSize(int wHint, int hHint) {
		return new Dimension(10, 10);
	}

}
