/*
 * Produces the packages visualization. It selects the repository's packages that have at least one
 * type and pass the project scope filter, and sorts them by name. Each package becomes one node in
 * a flow layout, painted by PackagePainter and filled with the figure PackageDescriber builds.
 * Progress goes to the given monitor through an EclipseProgressObserver. The painter and describer
 * are static, so all instances share them.
 */
package ch.cydarel.scg.vera.view.jMondrian.visualizations.packages;

import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.famix.core.entities.Package;
import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.view.jMondrian.JMondrianVisualizer;
import ch.cydarel.scg.vera.view.jMondrian.visualizations.EclipseProgressObserver;

import java.util.Collection;

import lrg.jMondrian.figures.Figure;
import lrg.jMondrian.layouts.FlowLayout;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class PackagesVisualizer extends JMondrianVisualizer {

	public static final String ID = "ch.cydarel.scg.vera.jMondrian.packages";

	private static final PackagePainter PACKAGE_PAINTER = new PackagePainter();
	private static final PackageDescriber PACKAGE_DESCRIBER = new PackageDescriber();

	@Override
	public Figure<IJavaModelRepository> getVisualization(IJavaModelRepository repo, IProgressMonitor monitor) {
		// A null monitor is replaced so later calls need no null checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			// An UNKNOWN total starts an indeterminate task.
			monitor.beginTask("Constructing the figures", IProgressMonitor.UNKNOWN);
			Figure<IJavaModelRepository> figure = new Figure<IJavaModelRepository>();
			figure.observer(new EclipseProgressObserver(monitor));
			Collection<Package> packages = onlyNonEmptyPackagesInProjectScope(repo);
			figure.nodesUsingForEach(NamedEntity.sortedByName(packages), PACKAGE_PAINTER, PACKAGE_DESCRIBER);
			figure.layout(new FlowLayout());
			return figure;
		} finally {
			// done() runs in finally, so the monitor's task ends even when building fails.
			// Rendering happens later, so only construction is covered by this task.
			monitor.done();
		}
	}

	private static Collection<Package> onlyNonEmptyPackagesInProjectScope(IJavaModelRepository model) {
		CollectionFilter<SourcedEntity> inProjectScope = Vera4Java.getProjectScopeFilter(model.getProjectName());
		return model.getAll(Package.class, NON_EMPTY.and(inProjectScope));
	}
	
	private static final CollectionFilter<Package> NON_EMPTY = new CollectionFilter<Package>() {
		public boolean matches(Package pack) {
			return ! pack.getTypes().isEmpty();
		}
	};
}
