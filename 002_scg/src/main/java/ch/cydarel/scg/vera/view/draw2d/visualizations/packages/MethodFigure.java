package ch.cydarel.scg.vera.view.draw2d.visualizations.packages;

import ch.cydarel.scg.famix.core.interfaces.IMethod;

/**
 * Figure nested in a {@link TypeFigure} and representing a Java method.
 */
class MethodFigure extends Figure<IMethod>
{
	/**
	 * A null method is rejected by the Figure constructor.
	 */
	public MethodFigure(IMethod meth) 	{ super(meth); }
}
