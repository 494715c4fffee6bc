package ch.cydarel.scg.vera.view.draw2d.visualizations.packages;

import ch.cydarel.scg.famix.core.interfaces.IPackage;

/**
 * Figure showing packages. The first level below the repository in the
 * containment hierarchy.
 */
class PackageFigure extends Figure<IPackage>
{
	public PackageFigure(IPackage pack) { super(pack); }

	/**
	 * Returns the name of the package.
	 */
	@Override
	public String toString()
	{
		// Only the package's own name is shown; Figure.toString would append the owner as well.
		return this.mmo.getName();
	}
}
