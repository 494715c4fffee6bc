package ch.cydarel.scg.senseo.ringchart.views;

import ch.cydarel.scg.senseo.Senseo;
import ch.cydarel.scg.senseo.ringchart.views.utils.ResizeUpdate;
import ch.cydarel.scg.senseo.ringchart.views.utils.ToolTipUpdateListener;
import ch.cydarel.scg.senseo.storage.SenseoStorage;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoCCTUpdateListener;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoMethodUpdateListener;
import ch.cydarel.scg.senseo.utils.listeners.ISenseoProjectUpdateListener;
import ch.cydarel.scg.senseo.utils.listeners.SenseoGlobalDispatcher;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.belviza.cct.CCT;
import org.belviza.eclipse.utils.RepaintListener;
import org.belviza.ui.DisplayedTree;
import org.belviza.ui.EmptyDisplayTree;
import org.belviza.ui.TooltipUpdate;

/**
 * The {@link RingChartView} of Senseo.
 * 
 */
public class RingChartView extends ViewPart implements RepaintListener, ToolTipUpdateListener, 
	ISenseoProjectUpdateListener, ISenseoMethodUpdateListener, ISenseoCCTUpdateListener {
	
	private Canvas canvas;
	private DisplayedTree dt;
	private HashMap<String, CCT> ccts;
	private TooltipUpdate mTooltipUpdate;
	private EmptyDisplayTree placeholder;
	
	/**
	 * Create/initiate the view.
	 * @param parent the parent composite of the view
	 */
	public void createPartControl(final Composite parent) {
		// Call trees are cached per project name.
		ccts = new HashMap<String, CCT>();
		canvas = new Canvas(parent, SWT.NONE);
		// No tree yet: the empty placeholder chart (setDataTree(null) does nothing while dt is null).
		placeholder = new EmptyDisplayTree();
		canvas.addPaintListener(placeholder);
		Senseo.getDefault().setRingChartView(this);
		new ResizeUpdate(parent, canvas);
		SenseoGlobalDispatcher.getInstance().addProjectListener(this);
		SenseoGlobalDispatcher.getInstance().addMethodListener(this);
		SenseoGlobalDispatcher.getInstance().addCCTListener(this);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(canvas, "ch.cydarel.scg.senseo.ringchart.viewer");//$NON-NLS-1$
	}
	
	/**
	 * Set the Data that will be displayed. Use null to show a default message.
	 */
	public void setDataTree(final DisplayedTree nDt) {
		// Passing the same tree again is a no-op and triggers no redraw.
		if (nDt != dt) {
			// Must run before dt is replaced, because it detaches the listeners of the tree
			// currently held in dt.
			unregisterListeners();
			dt = nDt;
			// The placeholder is painted only while there is no tree.
			canvas.removePaintListener(placeholder);
			if (nDt != null) {
				canvas.addPaintListener(dt);
				canvas.addMouseWheelListener(dt);
				canvas.addMouseListener(dt);
				canvas.addMouseMoveListener(dt);
				dt.addRepaintListener(this);
				// The argument order is height first, then width.
				dt.setDimension(canvas.getParent().getClientArea().height, canvas.getParent().getClientArea().width);
				mTooltipUpdate = new TooltipUpdate(this, dt);
			} else {
				canvas.addPaintListener(placeholder);
			}
			updateRingChartVisualization();
		}
	}
	
	private void unregisterListeners() {
		if (dt != null) {
			canvas.removePaintListener(dt);
			canvas.removeMouseWheelListener(dt);
			canvas.removeMouseListener(dt);
			canvas.removeMouseMoveListener(dt);
			dt.removeRepaintListener(this);
			dt.removeStackUpdate(mTooltipUpdate);
			// The tree hears of the dispatcher itself; a tree no longer shown is let go.
			SenseoGlobalDispatcher.getInstance().deleteMetricListener(dt);
			SenseoGlobalDispatcher.getInstance().deleteMethodListener(dt);
		}
	}

	@Override
	public void dispose() {
		SenseoGlobalDispatcher.getInstance().deleteProjectListener(this);
		SenseoGlobalDispatcher.getInstance().deleteMethodListener(this);
		SenseoGlobalDispatcher.getInstance().deleteCCTListener(this);
		// The shown tree hears of the dispatcher itself and would repaint this closed view.
		if (dt != null) {
			dt.removeRepaintListener(this);
			SenseoGlobalDispatcher.getInstance().deleteMetricListener(dt);
			SenseoGlobalDispatcher.getInstance().deleteMethodListener(dt);
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
		canvas.setFocus();
	}

	/**
	 * Updates the ringchart visualization.
	 * 
	 * @param height the new height
	 * @param width the new width
	 */
	public void updateRingChartVisualization(final int height, final int width) {
		// The new size only reaches a shown tree, but the canvas is redrawn in every case.
		if (dt != null) {
			dt.setDimension(height, width);
		}
		updateRingChartVisualization();
	}
	
	/**
	 * Updates the ringchart visualization.
	 * 
	 */
	public void updateRingChartVisualization() {
		canvas.redraw();
	}

	public void repaint() {
		updateRingChartVisualization();
		
	}

	public void updateToolTip(final String[] tooltip) {
		if (tooltip == null || tooltip.length == 0) {
			canvas.setToolTipText(null);
		} else {
			int level = 0;
			StringBuffer tooltipBuff = null;
			for (String toolTipItem : tooltip) {
				if (tooltipBuff == null) {
					tooltipBuff = new StringBuffer();
				} else {
					tooltipBuff.append(getLevelIndent(level));
				}
				tooltipBuff.append(toolTipItem);
				
				level++;
			}
			canvas.setToolTipText(tooltipBuff.toString());
		}
	}
	
	/**
	 * Prefix for the item at position level, which is a line break padded with level spaces. For
	 * example, level 2 gives " \n " followed by two spaces; the first item gets no prefix.
	 */
	private StringBuffer getLevelIndent(final int level) {
		StringBuffer result = new StringBuffer(" \n "); //$NON-NLS-1$
		for (int i = 0; i < level; i++) {
			result.append(" "); //$NON-NLS-1$
		}
		return result;
	}

	public void updateActiveProject(final String projectName) {
		if (projectName == null) {
			setDataTree(null);
		} else {
			// A project with no call tree in the cache or in storage shows the empty placeholder.
			CCT cct = getCurrentCCT(projectName);
			if (cct != null) {
				setDataTree(new DisplayedTree(cct, cct.getDateString()));
			} else {
				setDataTree(null);
			}
		}
	}

	/**
	 * Stores the CCT for the given project and shows it as the active project.
	 * @param projectName the name of the project
	 * @param cct the current calltree
	 */
	public void setCurrentCCT(final String projectName, final CCT cct) {
		// A new tree for a project replaces its cached one, and that project becomes the shown
		// one.
		ccts.put(projectName, cct);
		updateActiveProject(projectName);
	}

	private CCT getCurrentCCT(final String projectname) {
		CCT result = ccts.get(projectname);
		// A null from storage is stored as null, which is indistinguishable from a missing key, so
		// storage is asked again on the next lookup.
		if (result == null) {
			result = SenseoStorage.getInstance(projectname).getLatestCCT();
			ccts.put(projectname, result);
		}
		return result;
	}

	public void updateActiveMethod(final String methodName) {
		// Without a shown tree, the active method is ignored and not kept for later.
		if (dt != null) {
			dt.setActiveMethod(methodName);
		}
	}

	public void updateCCT(final String projectName, final CCT newCCT) {
		setCurrentCCT(projectName, newCCT);
		
	}

}
