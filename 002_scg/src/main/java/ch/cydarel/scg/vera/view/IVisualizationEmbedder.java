package ch.cydarel.scg.vera.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This interface defines methods which are needed to embed a visualization into
 * the VisualizationsView. Whenever <code>Vera</code> should show a
 * visualization, the respective embedder extension is created using
 * <code>createControl()</code> and passed the visualization object using
 * <code>setContent()</code>.<br>
 * The respective visualization object is returned by the
 * <code>VeraProvider</code> which provided the
 * <code>IJavaModelRepository</code> for the visualization.<br>
 * <br>
 * Embedders which are multithreaded should queue the
 * <code>setContent(...)</code> calls or make all other methods of their
 * <code>Vera</code> side <code>synchronized</code>!
 */
public interface IVisualizationEmbedder<T> {
  
  /**
   * Sets the given visualization object to be used for this visualizer.
   * @param visualization
   */
  public void setContent(T visualization);

  /**
   * Creates the control element for this visualizer.
   * Must be called BEFORE <code>setContent(...)</code>.
   * Should add the created control element to the given
   * <code>Composite</code> and return it afterwards.
   * @param viewElement the parent element for this visualizer's control.
   */
  public Control createControl(Composite viewElement);
}
