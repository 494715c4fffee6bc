/*
 * Hosts Swing content inside an SWT widget. createControl builds an embedded SWT composite, an AWT
 * frame on it, a panel and a JRootPane, and keeps the root pane's content pane. setContent then
 * replaces whatever that content pane holds. createControl must run once before any call to
 * setContent.
 */
package ch.cydarel.scg.vera.view.jMondrian;

import ch.cydarel.scg.vera.view.IVisualizationEmbedder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;

import javax.swing.JRootPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class JMondrianEmbedder implements IVisualizationEmbedder<Component> {

	private Container contentPane = null;

	public Control createControl(Composite swtParent) {
		assert contentPane == null;
		Composite bridge = new Composite(swtParent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame awtParent = SWT_AWT.new_Frame(bridge);
		Panel panel = new Panel(new BorderLayout()) {
			// Calls paint directly, skipping the background clear that the default update
			// performs.
			public void update(Graphics g) {
				paint(g);
			}
		};
		awtParent.add(panel);
		JRootPane root = new JRootPane();
		panel.add(root);
		contentPane = root.getContentPane();
		return bridge;
	}

	public void setContent(Component visualization) {
		assert visualization != null;
		assert contentPane != null;
		contentPane.removeAll();
		contentPane.add(visualization);
		contentPane.validate();
	}
}
