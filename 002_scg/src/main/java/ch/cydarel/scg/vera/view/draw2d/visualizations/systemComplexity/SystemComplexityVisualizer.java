package ch.cydarel.scg.vera.view.draw2d.visualizations.systemComplexity;

import ch.cydarel.scg.famix.core.entities.Class;
import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.famix.javaee.entities.JavaEEClass;
import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.view.draw2d.Draw2dVisualizer;
import ch.cydarel.scg.vera.view.draw2d.visualizations.ColorProvider;
import ch.cydarel.scg.vera.view.draw2d.visualizations.Tree;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.ObjectRepositoryFigure;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.graphics.Color;

/**
 * Visualizes the system complexity of the analyzed project.
 */
public class SystemComplexityVisualizer extends Draw2dVisualizer {

	public static final String ID = "ch.cydarel.scg.vera.draw2d.syscompl";

	/** Defines the shades of the types according to the loc's. */
	private LinearShader shader;

	private static class LinearShader {
		/** The platform's line separator. */
		private static final String LINE_SEPARATOR = System.getProperty("line.separator");
		
		/**
		 * Start values are the opposite extremes, so the first counted class sets both bounds;
		 * shade uses them to tell whether calculateBounds saw any class.
		 */
		private int min = Integer.MAX_VALUE;
		private int max = Integer.MIN_VALUE;

		public void calculateBounds(Collection<? extends Class> allClasses) {
			for (Class clazz : allClasses) {
				int linesOfCode = getLOC(clazz);
				min = Math.min(min, linesOfCode);
				max = Math.max(max, linesOfCode);
			}
		}
		
		/**
		 * @return a grey shade for the respective class. The darkest greys
		 *         correspond to big numbers of loc, the lighter greys to small
		 *         loc.
		 */
		public int shade(Class clazz) {
			// This is reached when calculateBounds was never called or was given an empty
			// collection.
			if (min == Integer.MAX_VALUE || max == Integer.MIN_VALUE) {
				throw new IllegalStateException("bounds have not been calculated, yet");
			}
			// When all classes have the same size, this avoids dividing by zero and returns the
			// lightest grey.
			if (max == min) {
				return 255;
			}
			// Maps max to 0 (darkest) and min to 255 (lightest). For example, with min 10, max 110
			// and 60 lines: 255 * 50 / 100 = 127. Multiplying before dividing keeps integer
			// precision.
			return 255 * (max - getLOC(clazz)) / (max - min);
		}

		/**
		 * Counts the number of lines of code of a class by splitting its
		 * source at the line separators. Note that it is assumed that the
		 * analyzed project uses one type of line separator.
		 * 
		 * @param clazz
		 *            A class for which the loc are counted.
		 * @return the number of lines of the class, or -1 if its source could
		 *         not be determined.
		 */
		private static int getLOC(Class clazz) {
			try {
				ISourceReference source = ((ISourceReference) clazz.getSource(IJavaElement.class));
				if (source == null) {
					Vera.LOG.warning("Could not determine the LOC of "
							+ clazz.getFullName() + " (no IJavaElement anchor)");
					return -1;
				}
				String code = source.getSource();
				if (code == null) {
					Vera.LOG.warning("Could not determine the LOC of "
							+ clazz.getFullName() + " (no source code attached)");
					return -1;
				}
				// split drops trailing empty strings, so trailing blank lines are not counted, and
				// source without a separator counts as one line.
				return code.split(LINE_SEPARATOR).length;
			} catch (JavaModelException e) {
				// The checked exception is rethrown unchecked and aborts the whole visualization.
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public synchronized IFigure getVisualization(IJavaModelRepository model, IProgressMonitor monitor) {
		// A null monitor is replaced so that beginTask and done can be called without further
		// checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			monitor.beginTask("Constructing the figures", IProgressMonitor.UNKNOWN);
			
			Collection<JavaEEClass> allRelevantClasses = onlyClassesInProjectScope(model);
			// The shader is rebuilt on every call and must get its bounds before getFigure runs,
			// because each class figure asks it for a shade; the method is synchronized so
			// concurrent calls cannot swap the shader in between.
			shader = new LinearShader();
			shader.calculateBounds(allRelevantClasses);
			
			return getFigure(model);
		} finally {
			// The task is ended even when building the figures throws.
			monitor.done();
		}
	}

	private IFigure getFigure(IJavaModelRepository model) {
		IFigure node = new ObjectRepositoryFigure(model);

		LayoutManager manager = new FlowLayout();
		node.setLayoutManager(manager);

		Collection<JavaEEClass> inheritanceRoots = onlyInheritanceRootsInProjectScope(model);

		// Roots are sorted by name so the flow layout order is the same on every run.
		for (JavaEEClass root : NamedEntity.sortedByName(inheritanceRoots)) {
			node.add(getTreeFigure(root));
		}

		return node;
	}

	/**
	 * @param clazz a class, which is possibly the root of an inheritance tree
	 * @return the TreeNode that represents the inheritance tree whose root is
	 *         <code>clazz</code>
	 */
	private IFigure getTreeFigure(JavaEEClass clazz) {
		// A leaf class gets a plain figure; only classes with subclasses are wrapped in a Tree.
		if (clazz.getSubInheritances().isEmpty()) {
			return getFigure(clazz);
		} else {
			return new Tree(getFigure(clazz), getSubclassFigures(clazz));
		}
	}

	/**
	 * @param clazz a class
	 * @return a new non-subclasses figure for the class <code>clazz</code>
	 */
	private TypeFigure getFigure(Class clazz) {
		TypeFigure node = new TypeFigure(clazz);
		int noa = clazz.getAttributes().size();
		int nom = clazz.getMethods().size();

		// width grows with the number of attributes, height with the number of methods
		node.setPreferredSize(8 + 4 * noa, 8 + 4 * nom);

		node.setBackgroundColor(getGrey(shader.shade(clazz)));
		node.setBorder(new LineBorder(getOutlineColor(clazz), 2));
		addDefaultMouseListeners(node);

		return node;
	}

	/**
	 * The color of the outline of the <code>clazz</code>.
	 * 
	 * @param clazz a class
	 * @return the color of the outline of the <code>clazz</code>.
	 */
	private Color getOutlineColor(Class clazz) {
		// isStub may return null, which is treated as not a stub.
		if (clazz.isStub() != null && clazz.isStub()) {
			return getColor(ColorProvider.RED);
		} else {
			return getColor(ColorProvider.BLUE);
		}
	}

	/**
	 * @param root a class
	 * @return all subclasses of <code>root</code>
	 */
	private LinkedList<IFigure> getSubclassFigures(JavaEEClass root) {
		LinkedList<IFigure> figures = new LinkedList<IFigure>();
		// Only ordinary subclasses, as counted for the shader's bounds; an anonymous one is left out.
		Set<JavaEEClass> subclasses = ONLY_ORDINARY_CLASSES.selectFrom(root.getSubclasses());

		// This recurses through getTreeFigure, so nesting depth follows the depth of the class
		// hierarchy.
		for (JavaEEClass subclass : NamedEntity.sortedByName(subclasses)) {
			figures.add(getTreeFigure(subclass));
		}

		return figures;
	}

	/*
	 * ====================================================================
	 * Helpers that deal with class filtering
	 * ====================================================================
	 */

	/**
	 * @return all ordinary {@link JavaEEClass}es that are inheritance roots
	 *         and are located inside the project scope.
	 */
	private Collection<JavaEEClass> onlyInheritanceRootsInProjectScope(
			IJavaModelRepository model) {
		final CollectionFilter<SourcedEntity> inProjectScope = Vera4Java.getProjectScopeFilter(model.getProjectName());
		CollectionFilter<JavaEEClass> onlyInheritanceRoots = new CollectionFilter<JavaEEClass>() {
			@Override
			public boolean matches(JavaEEClass clazz) {
				// A class is a root if it is ordinary and in scope and its superclass is unknown,
				// java.lang.Object, or outside the project scope.
				if (!clazz.isJavaLangObject() && ONLY_ORDINARY_CLASSES.and(inProjectScope).matches(clazz)) {

					JavaEEClass superclass = clazz.directSuperclass();
					if (superclass == null) {
						// Checked only when assertions are enabled; otherwise a class without a
						// superclass is simply treated as a root.
						assert clazz.isStub() != null && clazz.isStub() : clazz.getName() + " should have been marked as stub since it's superclass is not known.";
						return true;
					}
					if (!superclass.isJavaLangObject() && inProjectScope.matches(superclass)) {
						return false;
					}
					return true;
				}
				return false;
			}
		};
		return model.getAll(JavaEEClass.class, onlyInheritanceRoots);
	}
	
	/** Returns only classes that are:
	 *  <ul> 
	 *  <li>are not interfaces</li>
	 *  <li>are not enums</li>
	 *  <li>are not anonymous</li>
	 *  <li>are not parameterized types</li>
	 *  <li>are located inside the project scope</li>
	 *  </ul>
	 */
	private static Collection<JavaEEClass> onlyClassesInProjectScope(IJavaModelRepository model) {
		CollectionFilter<SourcedEntity> inProjectScope = Vera4Java.getProjectScopeFilter(model.getProjectName());
		return model.getAll(JavaEEClass.class, ONLY_ORDINARY_CLASSES.and(inProjectScope));
	}
	
	/** Returns only classes that are:
	 *  <ul> 
	 *  <li>are not interfaces</li>
	 *  <li>are not enums</li>
	 *  <li>are not anonymous</li>
	 *  <li>are not parameterized types</li>
	 * </ul>
	 */
	private final static CollectionFilter<JavaEEClass> ONLY_ORDINARY_CLASSES = new CollectionFilter<JavaEEClass>() {
		@Override
		public boolean matches(JavaEEClass clazz) {
			return
					!clazz.isInterface() &&
					!clazz.isAnonymous() &&
					!clazz.isEnum() &&
					!clazz.isParameterizedType();
		}
	};
}
