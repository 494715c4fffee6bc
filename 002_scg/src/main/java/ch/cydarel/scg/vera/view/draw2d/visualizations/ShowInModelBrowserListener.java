/*
 * On every mouse release over a package Figure, shows that figure's model entity in the active
 * model browser view.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations;

import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.view.ModelBrowserView;
import ch.cydarel.scg.vera.view.draw2d.visualizations.packages.Figure;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.swt.widgets.Shell;

public class ShowInModelBrowserListener extends MouseListener.Stub {

	private final Shell shell;

	public ShowInModelBrowserListener(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		// Any failure, such as a source that is not a Figure, is printed and logged as a warning
		// instead of reaching Draw2D.
		try {
			NamedEntity entity = (NamedEntity) ((Figure) me.getSource())
					.getModelObject();
			ModelBrowserView view = ModelBrowserView.getActiveViewPart();
			view.show(entity);
		} catch (Throwable e) {
			e.printStackTrace();
			Vera.LOG.warning(e.getMessage());
		}
	}

}
