package ch.cydarel.scg.vera.view.draw2d.visualizations.packages;

import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.famix.core.interfaces.IMethod;
import ch.cydarel.scg.famix.core.interfaces.IPackage;
import ch.cydarel.scg.famix.core.interfaces.IType;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.view.draw2d.Draw2dVisualizer;
import ch.cydarel.scg.vera.view.draw2d.visualizations.ColorProvider;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.swt.graphics.Color;

/**
 * Draws each package in project scope as a box holding one box per type, with small method boxes
 * stacked inside each type.
 */
public class PackagesVisualizer extends Draw2dVisualizer
{
	public static final String ID = "ch.cydarel.scg.vera.draw2d.packages";

	private Color packageBG()
	{
		return this.getColor(ColorProvider.WHITE);
    }

	private Color classBG()
	{
		return this.getColor(ColorProvider.BLACK);
    }

	private Color methodBG()
	{
		return this.getColor(ColorProvider.GRAY200);
    }

	@Override
	public synchronized IFigure getVisualization(IJavaModelRepository repo, IProgressMonitor pm)
	{
		// A no-op monitor lets the later beginTask and done calls run unconditionally.
		if(pm == null)
		{
			pm = new NullProgressMonitor();
		}

		try
		{
			/*
			 * Currently, we have no means of determining the total amount of work ahead.
			 * That is why we work with IProgressMonitor.UNKNOWN. If this information were
			 * available, then it can be used for a more pretty progress bar.
			 */
			pm.beginTask("Constructing the figures", IProgressMonitor.UNKNOWN);
			return this.getFigure(repo);
		}
		finally
		{
			// Runs even when building the figures throws, so the monitor is always closed.
			pm.done();
		}
	}

	/**
	 * Retrieve all packages from {@code model}.
	 *
	 * Packages that belong to an external scope or that do not contain any
	 * types will be omitted.
	 *
	 * @param model Model to retrieve Figures from
	 * @return All packages residing in scope
	 */
	private static Collection<ch.cydarel.scg.famix.core.entities.Package> onlyNonEmptyPackagesInProjectScope(IJavaModelRepository model)
	{
		CollectionFilter<SourcedEntity> inProjectScope = Vera4Java.getProjectScopeFilter(model.getProjectName());
		// A package is kept only if it has at least one type and also passes the project scope
		// filter.
		return model.getAll(ch.cydarel.scg.famix.core.entities.Package.class, NON_EMPTY.and(inProjectScope));
	}
	private static final CollectionFilter<ch.cydarel.scg.famix.core.entities.Package> NON_EMPTY = new CollectionFilter<ch.cydarel.scg.famix.core.entities.Package>() {
		@Override
		public boolean matches(ch.cydarel.scg.famix.core.entities.Package pack) {return !pack.getTypes().isEmpty();};
	};

	/**
	 * Gets the global stuff for the whole display. The result will be, let's say,
	 * quite a big panel containing all packages at the top level.
	 * @param model the repository to visualize
	 */
	private ObjectRepositoryFigure getFigure(IJavaModelRepository model)
	{
		ObjectRepositoryFigure node = new ObjectRepositoryFigure(model);
		LayoutManager manager   = new FlowLayout(true);

		node.setLayoutManager(manager);

		// Sorting by name gives the same layout order on every run.
		for(IPackage pack : NamedEntity.sortedByName(onlyNonEmptyPackagesInProjectScope(model)))
		{
			node.add(this.getFigure(pack));
		}

		return node;
	}

	/**
	 * From {@code pack}, construct a panel, fill in all top-level children (classes
	 * in this case), and return it.
	 */
	private PackageFigure getFigure(IPackage pack)
	{
		PackageFigure node = new PackageFigure(pack);
		node.setBackgroundColor(this.packageBG());
		// Colors alternate by level so each nested box stands out against its parent: a white
		// package with a black border, a black type with a white border, and a grey method with a
		// black border.
		node.setBorder(new LineBorder(this.classBG(), 3));

		Collection<? extends IType> types = pack.getTypes();

		if(types.isEmpty())
		{
			node.setSize(20, 20);
		}
		else
		{
			FlowLayout layout = new FlowLayout(true);
			// Minor spacing is zero; major spacing keeps the FlowLayout default.
			layout.setMinorSpacing(0);
			node.setLayoutManager(layout);
		}

		for(IType clazz : NamedEntity.sortedByName(types))
		{
			node.add(this.getFigure(clazz));
		}

		// Packages, types and methods get mouse listeners, but the repository panel and the
		// spacers do not.
		this.addDefaultMouseListeners(node);
		return node;
	}

	private TypeFigure getFigure(IType clazz)
	{
		TypeFigure node = new TypeFigure(clazz);
		node.setBackgroundColor(this.classBG());
		node.setBorder(new LineBorder(this.packageBG(), 2));

		Collection<? extends IMethod> methods = clazz.getMethods();
		// A vertical flow stacks the top spacer, then the methods, then the bottom spacer.
		FlowLayout layout = new FlowLayout(false);
		layout.setMinorSpacing(0);
		node.setLayoutManager(layout);

		// The stacked heights are 10 + 2 = 12 with no methods and 9 + 7 + 2 = 18 with one method,
		// before spacing and borders.
		node.add(this.spacer(12, methods.isEmpty() ? 10 : 9, this.classBG()));

		for(IMethod meth : NamedEntity.sortedByName(methods))
		{
			node.add(this.getFigure(meth));
		}

		node.add(this.spacer(12, 2, this.classBG()));

		this.addDefaultMouseListeners(node);
		return node;
	}

	private RectangleFigure spacer(int width, int height, Color color)
	{
		RectangleFigure dummy = new RectangleFigure();
		dummy.setSize(width, height);
		dummy.setBackgroundColor(color);

		// A border in the fill color leaves the spacer with no visible outline.
		dummy.setBorder(new LineBorder(color));
		return dummy;
	}

	private MethodFigure getFigure(IMethod meth)
	{
		MethodFigure node = new MethodFigure(meth);
		node.setBackgroundColor(this.methodBG());

		node.setBorder(new LineBorder(this.classBG(), 2));

		// The width of 12 matches the spacers, so methods line up in one column.
		node.setSize(12, 7);

		this.addDefaultMouseListeners(node);
		return node;
	}

}
