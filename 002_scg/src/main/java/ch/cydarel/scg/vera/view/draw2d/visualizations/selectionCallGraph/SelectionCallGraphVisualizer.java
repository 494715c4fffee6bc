/*
 * Builds no graph itself: getVisualization only returns a placeholder label, while the
 * CallGraphVisualizer callbacks style the type and method figures, pick colours for default,
 * inbound and outbound connections, and attach the default mouse listeners inherited from
 * Draw2dVisualizer.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations.selectionCallGraph;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.view.draw2d.Draw2dVisualizer;
import ch.cydarel.scg.vera.view.draw2d.visualizations.ColorProvider;
import ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph.CallGraphVisualizer;
import ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph.MethodFigure;
import ch.cydarel.scg.vera.view.draw2d.visualizations.callGraph.TypeFigure;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * A view showing the selected method, all of its callers and
 * all of its callees.
 */
public class SelectionCallGraphVisualizer extends Draw2dVisualizer implements CallGraphVisualizer
{
	@Override
	protected IFigure getVisualization(IJavaModelRepository model,
	    IProgressMonitor monitor)
	{
		// The leading newline pushes the text down one line inside the label.
		Label noData = new Label("\nPlease select a method or class.");
		noData.setLabelAlignment(PositionConstants.CENTER);
		// Disabling the label makes Draw2d render it greyed out, marking it as a notice rather
		// than content.
		noData.setEnabled(false);

		// Only done is called, because no work is tracked here; a null monitor is allowed and
		// simply skipped.
		if(monitor != null) monitor.done();
		return noData;
	}

	@Override
	public void setColors(TypeFigure figure) {
		figure.setBackgroundColor(this.getColor(ColorProvider.WHITE));
		figure.setBorder(new LineBorder(this.getColor(ColorProvider.BLACK), 1));
	}

	@Override
	public void setColors(MethodFigure figure) {
		RGB lineColor = ColorProvider.GRAY100;
		RGB fillColor = ColorProvider.GRAY200;
		figure.setBackgroundColor  (this.getColor(fillColor));
		figure.setBorderColor  (this.getColor(lineColor));
	}

	@Override
	public Color getDefaultConnectionColor() {
		return this.getColor(ColorProvider.GRAY200);
	}

	@Override
	public Color getInboundColor() {
		return this.getColor(ColorProvider.VIOLET);
	}

	@Override
	public Color getOutboundColor() {
		return this.getColor(ColorProvider.LIGHT_GREEN);
	}

	@Override
	public void addListeners(Figure<? extends SourcedEntity> figure) {
		// Every figure passed in, of any model type, gets the same default listeners.
		this.addDefaultMouseListeners(figure);
	}
}
