/*
 * Creates a titled SWT group in the given parent that stretches horizontally and lays its children
 * out with a default one-column grid layout.
 */
package ch.cydarel.scg.senseo.ui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class TabUIHelpers {
	// Just to keep things DRY and clean
	public static Group newGroup(Composite comp, String name) {
	  Group group = new Group(comp, SWT.NONE);
	  group.setText(name);
	  GridLayout layout = new GridLayout();
	  group.setLayout(layout);
	  GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	  group.setLayoutData(gd);
	  return group;	  
	}
}
