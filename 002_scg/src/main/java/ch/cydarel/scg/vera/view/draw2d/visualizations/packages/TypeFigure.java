package ch.cydarel.scg.vera.view.draw2d.visualizations.packages;

import ch.cydarel.scg.famix.core.interfaces.IType;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * Figure nested in a {@link PackageFigure} and representing a Java type (class,
 * interface, enum...).
 */
class TypeFigure extends Figure<IType>
{
	public TypeFigure(IType clazz) { super(clazz); }

	@Override
    public Dimension getMinimumSize(int wHint, int hHint)
    {
    	// The minimum is a fixed 10x10, whatever hints are passed.
    	return new Dimension(10, 10);
    }
}
