package ch.cydarel.scg.senseo.overview.views.tabs;

import ch.cydarel.scg.senseo.storage.items.ISenseoOverViewDAO;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Since every <code>SenseoTabItem</code> represents one tab item in the calls view,
 * this class is extended by all classes with the method specific parts.
 *
 */
public abstract class SenseoTabItem {

	/**
	 * The control of this tab item.
	 */
	protected Composite control;

	/**
	 * The table for the 'senders' or 'Callers'-stuff
	 */
	protected Table sendersTable;

	/**
	 * The table for the 'Callees'-stuff
	 */
	private Table calleesTable;
	/**
	 * The label showing the tool tip text of this tab item
	 */
	private Label label;

	/**
	 * The tab container, which contains this tab item.
	 */
	protected TabFolder parent;

	/**
	 * The style this tab item, defined by SWT
	 */
	protected int style;

	/**
	 * The tab item SWT widget for this tab.
	 */
	protected TabItem tabItem;

	/**
	 * Creates a tab item for a <code>TabFolder</code> with a style.
	 * Always call {@link #initializeTabItem()} after creation.
	 * 
	 * @param parent the parent widget of this tab
	 * @param style style of this tab (SWT style)
	 */
	public SenseoTabItem(final TabFolder parent, final int style) {
		// No widgets are created here. Subclasses call initializeTabItem once their own fields are
		// set, because it calls back into their overridden getters.
		this.parent = parent;
		this.style = style;
	}

	/**
	 * Adds this tab to the {@link TabFolder} (last index) and initiate the data tables.
	 */
	protected void initializeTabItem() {
		// The tab item must exist before getNewTabControl, which builds its composite on
		// tabItem.getParent().
		setTabItem(new TabItem(parent, style));
		tabItem.setText(getText());
		tabItem.setToolTipText(getToolTipText());
		control = getNewTabControl();
		tabItem.setControl(control);

		// Either table is null when its data set is empty. The getters must not return null, since
		// createTable calls size() on the list.
		sendersTable = createTable("Callers", control, getSendersSet()); //$NON-NLS-1$
		calleesTable = createTable("Callees", control, getCalleesSet()); //$NON-NLS-1$

		if (sendersTable != null) {
			sendersTable.pack();
		}
		if (calleesTable != null) {
			calleesTable.pack();
		}
	}

	/**
	 * Creates a <code>Table</code> with the given data set.
	 * 
	 * @param identifier		The identifier of this table.
	 * @param control		the parent <code>Composite</code> of the table
	 * @param dataSet 		the data set as list of <code>ISenseoOverViewDAO</code>
	 * 
	 * @return the table or <code>null</code> if there no data available in the <code>dataSet</code>
	 */
	protected Table createTable(final String identifier, final Composite control,
			final List<ISenseoOverViewDAO> dataSet) {
		// An empty data set creates neither the caption text nor the table, and null is returned.
		if (dataSet.size() > 0) {

			Text text = new Text(control, SWT.NONE);
			text.setSize(control.getParent().getSize());
			text.setText(identifier);

			final Table table =
				new Table(control, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.FULL_SELECTION);
			table.setHeaderVisible(true);
			// The height is fixed at 300 both here and in every resize below.
			table.setSize(control.getClientArea().width, 300);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			final TableColumn column1 = new TableColumn(table, SWT.NONE);
			column1.setText(identifier);
			final TableColumn column2 = new TableColumn(table, SWT.NONE);
			column2.setText("Count"); //$NON-NLS-1$
			column2.setWidth(80);

			column1.setAlignment(SWT.RIGHT);

			// Each table gets its own listener instance from the subclass.
			table.addMouseListener(getMouseListener());
			fillTableWithTextData(table, identifier, dataSet);
			// Columns are packed after filling, so their widths fit the inserted texts.
			int n = table.getColumnCount();
			for (int i = 0; i < n; i++) {
				table.getColumn(i).pack();
			}

			// One resize listener is added to the shared control per created table. Each listener
			// resizes only its own table.
			control.addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(final ControlEvent e) {
					Rectangle area = control.getClientArea();
					Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					// Usable width is the client width minus both borders, less the vertical bar
					// when rows overflow. For example, area 500, border 1 and bar 15 give 483, so
					// column 1 becomes 483 - 80 = 403.
					int width = area.width - 2 * table.getBorderWidth();

					if (preferredSize.y > area.height + table.getHeaderHeight()) {
						Point vBarSize = table.getVerticalBar().getSize();
						width -= vBarSize.x;
					}
					Point oldSize = table.getSize();
					// When the table is wider than the area, columns are narrowed before the table
					// shrinks. When the table grows, it is resized first and the columns after.
					if (oldSize.x > area.width) {
						column2.setWidth(80);
						column1.setWidth(width - column2.getWidth());
						table.setSize(area.width, 300);
					} else {
						table.setSize(area.width, 300);
						column2.setWidth(80);
						column1.setWidth(width - column2.getWidth());
					}
				}
			});

			return table;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @return a new {@link MouseListener} for the table of this tab item.
	 */
	protected abstract MouseListener getMouseListener();

	private void fillTableWithTextData(final Table table, final String identifier,
			final List<ISenseoOverViewDAO> dataSet) {

		for (ISenseoOverViewDAO overview : dataSet) {
			TableItem item = new TableItem(table, SWT.NONE);
			// setText(String) fills column 0. The count goes into column 1.
			item.setText(overview.getText());
			item.setText(1, String.valueOf(overview.getCount()));
		}
	}

	/**
	 * 
	 * @return the called method data set for this <code>SenseoTabItem</code> as <code>List</code>.
	 * 	Do not return <code>null</code> (return an empty list instead).
	 */
	protected abstract List<ISenseoOverViewDAO> getCalleesSet();

	/**
	 * 
	 * @return the caller data set for this <code>SenseoTabItem</code> as <code>List</code>.
	 * 	Do not return <code>null</code> (return an empty list instead).
	 */
	protected abstract List<ISenseoOverViewDAO> getSendersSet();

	/**
	 * Sets the {@link TabItem} of this tabItem.
	 * 
	 * @param tabItem the tab item SWT widget.
	 */
	protected void setTabItem(final TabItem tabItem) {
		this.tabItem = tabItem;
	}

	/**
	 * 
	 * @return the tab item SWT widget of this tab for the tab folder.
	 */
	public TabItem getTabItem() {
		return tabItem;
	}

	/**
	 * Disposes this tab item.
	 */
	public void dispose() {
		// The child widgets are disposed before the tab item. Each field is checked because the
		// tables are null for empty data.
		if (label != null) {
			label.dispose();
		}
		if (sendersTable != null) {
			sendersTable.dispose();
		}
		if (calleesTable != null) {
			calleesTable.dispose();
		}
		// The control takes with it the caption texts and the resize listeners of the tables.
		if (control != null) {
			control.dispose();
		}
		if (tabItem != null) {
			tabItem.dispose();
		}
	}

	/**
	 * @return a <code>Control</code> for the corresponding <code>TabItem</code>
	 */
	protected Composite getNewTabControl() {
		// Requires tabItem to be set already; otherwise getParent() throws.
		Composite result = new Composite(tabItem.getParent(), SWT.NONE);
		result.setLayout(new GridLayout());
		// A new page of the folder gets its size (GTK) only once the event loop has run, so the
		// control, sized on selection, is sized again then; else the new tab draws blank. A tab
		// disposed meanwhile is left alone.
		result.getDisplay().asyncExec(() -> {
			if (!result.isDisposed() && !tabItem.isDisposed()) {
				result.setBounds(parent.getClientArea());
			}
		});

		// The label at the top of the tab repeats the tool tip text.
		label = new Label(result, SWT.LEFT);
		label.setSize(tabItem.getParent().getSize());
		label.setText(getToolTipText());
		return result;
	}

	/**
	 * A short description of this tab item as <code>String</code>.
	 * 
	 * @return a short description of this tab item as <code>String</code>
	 */
	public abstract String getToolTipText();

	/**
	 * 
	 * @return the text to display in the tab
	 */
	public abstract String getText();

}
