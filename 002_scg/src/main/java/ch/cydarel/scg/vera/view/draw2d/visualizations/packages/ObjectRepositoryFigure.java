package ch.cydarel.scg.vera.view.draw2d.visualizations.packages;

import ch.cydarel.scg.vera.model.IJavaModelRepository;

/**
 * Figure showing the topmost entity in the containment hierarchy, i.e.,
 * the {@link IJavaModelRepository}.
 */
public class ObjectRepositoryFigure extends org.eclipse.draw2d.Figure
{
	/**
	 * The repository must be non-null, or toString throws a NullPointerException.
	 */
	private final IJavaModelRepository mmo;

	public ObjectRepositoryFigure(IJavaModelRepository wholeRepo) { this.mmo = wholeRepo; }

	@Override
	public String toString()
	{
		// This yields text such as "Project 'demo'".
		return String.format("Project '%s'", this.mmo.getProjectName());
	}
}
