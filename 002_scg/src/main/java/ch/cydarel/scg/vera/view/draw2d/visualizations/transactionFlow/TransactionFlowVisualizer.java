/*
 * Draws a call graph rooted at the methods that carry a transaction attribute. getVisualization
 * queries the model for those roots and hands them to CallGraphFigure, together with this
 * visualizer and the project scope filter. The visualizer's colour and listener methods are its
 * CallGraphVisualizer side. Method figures are filled by transaction attribute: yellow for
 * "Supports", blue for any other value, gray for none. Stub methods get a red outline. Hovering
 * over a method shows its attribute and stub state in the status line.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations.transactionFlow;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.famix.core.interfaces.IMethod;
import ch.cydarel.scg.famix.javaee.entities.JavaEEMethod;
import ch.cydarel.scg.famix.javaee.interfaces.IJavaEEMethod;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.view.draw2d.Draw2dVisualizer;
import ch.cydarel.scg.vera.view.draw2d.visualizations.ColorProvider;
import ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph.CallGraphFigure;
import ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph.CallGraphVisualizer;
import ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph.MethodFigure;
import ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph.TypeFigure;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Visualizes methods with transaction attributes and their transactional
 * characteristics by means of a callgraph.
 */
public class TransactionFlowVisualizer extends Draw2dVisualizer implements CallGraphVisualizer {

	public static final String ID = "ch.cydarel.scg.vera.draw2d.transflow";

	/** Convenience representation of 200/200/255. */
	private static final RGB BLUE200 = new RGB(200, 200, 255);
	/** Convenience representation of 255/200/0. */
	private static final RGB YELLOW = new RGB(255, 200, 0);
	/** Convenience representation of 255/255/200. */
	private static final RGB YELLOW200 = new RGB(255, 255, 200);
	
	@Override
	public synchronized IFigure getVisualization(IJavaModelRepository model,
			IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			monitor.beginTask("Constructing the figures", IProgressMonitor.UNKNOWN);
			
			// Only methods whose getTransaction() is non-null are selected, through
			// ONLY_TRANSACTION_METHODS.
			Collection<JavaEEMethod> rootMethods = findTransactionMethods(model);
			
			// With no roots, a plain label replaces the graph. The finally block still calls
			// monitor.done().
			if (rootMethods.isEmpty()) {
				return new Label("No methods with transaction attributes found.");
			}
			
			// The filter is built from the model's project name; this visualizer is passed as the
			// CallGraphVisualizer.
			return new CallGraphFigure(this, rootMethods, Vera4Java.getProjectScopeFilter(model.getProjectName()));
		} finally {
			monitor.done();
		}
	}

	/**
	 * @return all methods that have a transaction attribute.
	 */
	private static Collection<JavaEEMethod> findTransactionMethods(IJavaModelRepository model) {
		return model.getAll(JavaEEMethod.class, ONLY_TRANSACTION_METHODS);
	}

	/**
	 * Sets the colors of the <code>figure</code>.
	 * 
	 * @param figure The typefigure whose colors are set.
	 */
	@Override
	public void setColors(TypeFigure figure) {
		figure.setBackgroundColor(getColor(ColorProvider.WHITE));
		figure.setBorder(new LineBorder(getColor(ColorProvider.BLACK), 1));
	}

	/**
	 * Sets the border and internal color of the <code>figure</code>.
	 * 
	 * @param figure The methodfigure whose colors needs to be set.
	 */
	@Override
	public void setColors(MethodFigure figure) {

		IMethod method = figure.getModelObject();
		// These gray defaults stay for methods that are not IJavaEEMethod or have no transaction
		// attribute.
		RGB lineColor = ColorProvider.GRAY100;
		RGB fillColor = ColorProvider.GRAY200;

		if (method instanceof IJavaEEMethod) {
			String transAttribute = ((IJavaEEMethod) method).getTransaction();
			if (transAttribute != null) {
				// Only the exact string "Supports" gives yellow; any other non-null value, such as
				// "Required", gives blue.
				if ("Supports".equals(transAttribute)) {
					lineColor = YELLOW;
					fillColor = YELLOW200;
				} else {
					lineColor = ColorProvider.BLUE;
					fillColor = BLUE200;
				}
			}
		}

		// This check runs after the transaction colours, so a stub keeps its fill and only its
		// outline turns red. isStub() returns a Boolean that may be null, and null counts as not a
		// stub.
		if (method.isStub() != null && method.isStub()) {
			lineColor = ColorProvider.RED;
		}

		figure.setBackgroundColor(getColor(fillColor));
		figure.setBorderColor(getColor(lineColor));
	}
	
	@Override
	public Color getDefaultConnectionColor() {
		return getColor(ColorProvider.GRAY200);
	}

	@Override
	public Color getInboundColor() {
		return getColor(ColorProvider.VIOLET);
	}

	@Override
	public Color getOutboundColor() {
		return getColor(ColorProvider.LIGHT_GREEN);
	}
	
	@Override
	public void addListeners(Figure<? extends SourcedEntity> figure) {
		addDefaultMouseListeners(figure);
		// The status-line listener is attached only when the model object is a JavaEEMethod; other
		// figures get just the default mouse listeners.
		if (figure.getModelObject() instanceof JavaEEMethod) {
			figure.addMouseMotionListener(new MouseMotionListener.Stub() {
				@Override
				public void mouseEntered(MouseEvent event) {
					IFigure source = (IFigure) event.getSource();
					assert source != null;
					if (source instanceof MethodFigure) { // shouldn't be different
						JavaEEMethod method = (JavaEEMethod) ((MethodFigure) source).getModelObject();

						// Builds a suffix such as " (Supports, not all invoked methods could be
						// resolved)" or " (no transaction attribute)" after the figure's text.
						String info = " (";
						if (method.getTransaction() == null) {
							info += "no transaction attribute";
						} else {
							info += method.getTransaction();
						}

						if (method.isStub() != null && method.isStub()) {
							info += ", not all invoked methods could be resolved";
						}

						info += ")";
						setStatus(source.toString() + info);
					} else {
						// Any other source shows only its own text, without transaction details.
						setStatus(source.toString());
					}
				}
			});
		}
	}
	
	/*
	 * =======================================================================
	 * Helpers that deal with method filtering
	 * =======================================================================
	 */

	private final static CollectionFilter<IJavaEEMethod> ONLY_TRANSACTION_METHODS = new CollectionFilter<IJavaEEMethod>() {
		@Override
		public boolean matches(IJavaEEMethod meth) {
			// Any non-null attribute matches, whatever its value, so "Supports" methods become
			// roots too.
			return meth.getTransaction() != null;
		}
	};
}
