package ch.cydarel.scg.vera.view;

import ch.akuhn.fame.fm3.PropertyDescription;
import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.famix.core.interfaces.IAssociation;
import ch.cydarel.scg.famix.core.interfaces.IInvocation;
import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.importer.GuidUtil;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.view.draw2d.visualizations.OpenInEditorAction;
import ch.cydarel.scg.vera.view.draw2d.visualizations.OpenWithCtrlListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.SourceRefElement;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressConstants;

public class ModelBrowserView extends ViewPart {

	public static final String ID = "ch.cydarel.scg.vera.browser_view";

	/**
	 * Convenience method
	 * @return - the currently active instance of the ModelBrowserView,
	 * or if no instance is active, a new instance.
	 */
	public static ModelBrowserView getActiveViewPart() throws PartInitException {
		IWorkbenchWindow workbenchWindow = Vera.getDefault().getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = workbenchWindow.getActivePage();
		// VIEW_VISIBLE creates the view if needed and shows it without giving it focus.
		return (ModelBrowserView) page.showView(ModelBrowserView.ID, null, IWorkbenchPage.VIEW_VISIBLE);
	}

	private NamedEntity 									element = null;
	private ArrayList<PropertyDescription>	properties = null;
	private PropertyDescription						property = null;
	private Object												propertyValue = null;

	private Label					ui_elementName;
	private List					ui_properties;
	private List					ui_propertyValues;
	private Composite			parentControl;

	@SuppressWarnings("unused")
	private void mustBeInitialized() {
		assert this.element != null;
		assert this.properties != null;
	}

	@Override
	public void createPartControl(Composite parent) {
		parentControl = parent;
		parent.setLayout(new GridLayout());

		ui_elementName = new Label(parent, SWT.HORIZONTAL);
		ui_elementName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ui_elementName.addMouseListener(new OpenWithCtrlListener.MB(getSite().getShell()));

		SashForm propertiesArea = new SashForm(parent, SWT.HORIZONTAL);
		propertiesArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		propertiesArea.setLayout(new FillLayout());

		ui_properties = new List(propertiesArea, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		ui_properties.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				mustBeInitialized();
				showValuesOfSelectedProperty();
			}
		});

		ui_propertyValues = new List(propertiesArea, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		ui_propertyValues.addListener(SWT.MouseUp, this.new PropertyValueSelectionListener());

		linkWithEditorSelection();
		initHelp();
	}


	public void show(NamedEntity element) {
		assert element != null;
		this.element = element;
		this.properties = new ArrayList<PropertyDescription>(Vera.getDefault().metaDescriptionOf(element).allAttributes());
		// Sorting fixes the order shared by the names array, ui_properties and properties.
		Collections.sort(this.properties, nameComparator);
		String[] names = new String[this.properties.size()];
		// quite ugly, but should suffice here
		int i = 0;
		for (PropertyDescription prop: this.properties) {
			names[i++] = prop.getName();
		}

		showEntityName(element);
		ui_properties.setItems(names);

		// remember selection
		if (this.property != null) {
			// Property descriptions come from the new element's meta-description, so the earlier
			// choice is matched by name. A property the new type lacks yields -1 and a cleared
			// selection.
			int index = indexOfPropertyWithSameName(properties, property);
			if (index >= 0) {
				ui_properties.setSelection(index);
			} else {
				ui_properties.deselectAll();
			}
			// setSelection and deselectAll fire no events, so the listener is run by hand to
			// refresh the value list for the new element. With nothing selected, it just clears
			// the values.
			ui_properties.notifyListeners(SWT.Selection, new Event());
		}
	}

	public void showNone() {
		showNoEntityName();
		ui_properties.removeAll();
		ui_propertyValues.removeAll();
	}

	public void showEntityName(NamedEntity element) {
		showNoEntityName();
		if (element == null) throw new IllegalArgumentException("Cannot show null. Use #showNone() instead.");
		String displayName = element.getClass().getSimpleName() + " " + element.getName();
		try {
			// Some entities reject belongsTo(). They are then shown without their owner.
			if (element.belongsTo() != null) {
				displayName += "  in  " + element.belongsTo().getFullName();
			}
		} catch (UnsupportedOperationException e) {
			// nothing to do
		}
		ui_elementName.setText(displayName);
		// Label data holds the shown entity. showNoEntityName resets it to null.
		ui_elementName.setData(element);
	}

	private void showNoEntityName() {
		assert ui_elementName != null;
		ui_elementName.setText(""); //$NON-NLS-1$
		ui_elementName.setData(null);
	}

	@Override
	public void setFocus() {
		parentControl.setFocus();
	}

	private void initHelp() {
		// register context ID. Requires topmost swt widget.
		IWorkbenchHelpSystem helpSystem = getSite().getWorkbenchWindow()
				.getWorkbench().getHelpSystem();
		if (helpSystem.hasHelpUI()) {
			// Help is attached to the topmost widget of the view.
			helpSystem.setHelp(this.parentControl, ModelBrowserView.ID);
		}
	}

	private int indexOfPropertyWithSameName(ArrayList<PropertyDescription> properties, PropertyDescription property) {
		int i = 0;
		for(PropertyDescription prop: properties) {
			if (prop.getName().equals(property.getName())) return i;
			i++;
		}	
		return -1;
	}

	////////// Comparators /////////////

	private static Comparator<PropertyDescription> nameComparator = new Comparator<PropertyDescription>() {
		@Override
		public int compare(PropertyDescription o1, PropertyDescription o2) {
			// Case-sensitive: "Name" sorts before "abstract".
			return o1.getName().compareTo(o2.getName());
		}
	};

	private static Comparator<Object> asStringComparator = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			// Null values compare as the string "null".
			String s1 = String.valueOf(o1);
			String s2 = String.valueOf(o2);
			return s1.compareTo(s2);
		}
	};



	////////// Synchronize with editor /////////////

	private final class MySelectionListener implements ISelectionListener {
		@Override
		public void selectionChanged(IWorkbenchPart sourcepart,	ISelection selection) {
			// Skipping the view's own selections keeps it from reacting to itself.
			if( sourcepart == ModelBrowserView.this ) return;
			processSelection(sourcepart, selection);
		}
	}

	private ISelectionListener selectionListener;

	private void linkWithEditorSelection() {
		this.selectionListener = new MySelectionListener();
		// Post-selection events arrive after keyboard navigation settles rather than on every
		// keystroke.
		getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(this.selectionListener);
	}

	/** Undoes the registration made in linkWithEditorSelection. */
	@Override
	public void dispose() {
		getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(this.selectionListener);
		super.dispose();
	}


	private int ignoreNextSelectionEvents = 0;

	/**
	 * Ignores the given number of upcoming selection events.
	 *
	 * @param number
	 */
	public void setIgnoreNextSelectionEvents(int number) {
		ignoreNextSelectionEvents = number;
	}

	private void processSelection(IWorkbenchPart sourcepart,	ISelection selection) {
		// Each incoming event uses up one count, whatever its type. Events from this view are
		// dropped earlier and do not count.
		if (ignoreNextSelectionEvents > 0) {
			ignoreNextSelectionEvents--;
			return;
		}
		System.out.println("MB processes selection from " + sourcepart);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection select = (IStructuredSelection) selection;
			if (select.isEmpty()) {
				showNone();
			} else if (select.size() == 1) {
				Object selected = select.getFirstElement();
				if (selected instanceof IJavaElement) {
					show((IJavaElement) selected);
				}
			}
		} else if (selection instanceof ITextSelection && sourcepart instanceof IEditorPart) {
			ITextSelection select = (ITextSelection) selection;
			// The text selection carries only an offset, so the input of the editor it comes from
			// supplies the Java type root. Text selected in other parts is not looked up.
			ITypeRoot document = JavaUI.getEditorInputTypeRoot(((IEditorPart) sourcepart).getEditorInput());
			// not a Java editor
			if (document == null) return;
			try {
				IJavaElement selected = document.getElementAt(select.getOffset());
				if (selected != null) {
					show(selected);
				}
			} catch (JavaModelException e) {
				// swallow for now
			}
		}
	}

	private void show(IJavaElement elem) {
		assert elem != null;
		if (elem instanceof SourceRefElement) {
			// Loading the model can be slow, so it runs in a job off the UI thread. Widgets are
			// touched only inside asyncExec on the display thread.
			final Job showElem = new Job("Vera is looking at your code") {
				@Override
				public IStatus run(IProgressMonitor monitor) {
					try {
						if (elem == null) return Status.CANCEL_STATUS;
						String guid = GuidUtil.guidFor(elem);
						final IJavaModelRepository model = Vera.getDefault().getModel(elem.getJavaProject(), monitor);
						// An unknown guid leaves the view as it was and is only logged.
						if (model.contains(guid)) {
							getSite().getShell().getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									// TODO: get the right class first
									show(model.get(NamedEntity.class, guid));
								}
							});
						} else {
							System.err.println("Unknown guid: " + guid);
						}
					} catch (IllegalArgumentException e) {
						// Argument and cancel failures end the job with a cancel status, so no
						// error is reported.
						return Status.CANCEL_STATUS;
					} catch (CoreException ex) {
						return Vera.errorStatus("Could not populate the Model!", ex); //$NON-NLS-1$
					} catch (OperationCanceledException e) {
						return Status.CANCEL_STATUS;
					} catch (Exception ex) {
						ex.printStackTrace();
						return Vera.errorStatus("Could not populate the Model!", ex); //$NON-NLS-1$
					}

					return Status.OK_STATUS;
				}
			};
			showElem.setProperty(IProgressConstants.ICON_PROPERTY, Vera.PLUGIN_ICON);
			showElem.schedule();
		}
	}

	//////////// Listener classes /////////////

	public class PropertyValueSelectionListener implements Listener {
		public void handleEvent(Event ev) {
			mustBeInitialized();
			assert property != null;

			// Only single left clicks count. The second MouseUp of a double click has count 2 and
			// is skipped.
			if (ev.button != 1) return;
			if (ev.count > 1) return;

			if (ui_propertyValues.getSelectionCount() > 0) {
				Object selectedValue;
				if (property.isMultivalued()) {
					@SuppressWarnings("unchecked")
					ArrayList<Object> values = (ArrayList<Object>) propertyValue;
					// Valid only because addPropertyValue stored the sorted list in propertyValue;
					// row i of the value list is values.get(i).
					selectedValue = values.get(ui_propertyValues.getSelectionIndex());
					// TODO: should enter all selected values, eg. pressing ENTER should be enough
					selectedValue = selectSingleValueToDisplay(selectedValue);
				} else {
					selectedValue = propertyValue;
				}
				// Navigating replaces the browsed element. show() keeps the current property
				// selected by name.
				if (selectedValue instanceof NamedEntity) {
					show((NamedEntity) selectedValue);
				}
				if (((ev.stateMask) & SWT.CTRL) != 0) {
					// Ctrl-click opens the selected value in an editor
					if (selectedValue instanceof SourcedEntity) {
						if (ModelBrowserView.this.getSite() != null) {
							Shell shell = ModelBrowserView.this.getSite().getShell();
							new OpenInEditorAction(shell, (SourcedEntity) selectedValue).schedule();
						}
					}
				}
			}
		}
	}



	////////// Property Values /////////////

	/**
	 * Shows the value(s) of the selected property.
	 */
	private void showValuesOfSelectedProperty() {
		ui_propertyValues.removeAll();
		// The list is enabled again only once real values are added. Null, empty and error rows
		// leave it disabled.
		ui_propertyValues.setEnabled(false);
		// TODO: maybe skip sorting, if deselected?
		if (ui_properties.getSelectionCount() > 0) {
			// properties and ui_properties share the name-sorted order from show(), so the indexes
			// match.
			property = properties.get(ui_properties.getSelectionIndex());
			try {
				// Read failures of any kind appear as their message (or, without one, as the
				// exception itself) in the value list instead of propagating.
				propertyValue = property.readUnsafe(element);
				if (propertyValue != null) {
					addPropertyValue();
				} else {
					ui_propertyValues.add("null  (not set)");
				}
			} catch (Throwable ex) { // IndexOutOfBoundsException, assert failures etc.
				ui_propertyValues.add(ex.getMessage() != null ? ex.getMessage() : ex.toString());
			}
		}
	}

	/**
	 * Adds the current property value(s) to the view.
	 * 
	 * Side effect: may reassign {@link #propertyValue}
	 */
	@SuppressWarnings("unchecked")
	private void addPropertyValue() {
		if (property.isMultivalued()) {
			// Copying and sorting replaces propertyValue with this list, so a row index in
			// ui_propertyValues is also its index here. The lookup on selection relies on that.
			ArrayList<Object> values = new ArrayList<Object>((Collection<Object>) propertyValue);
			values.trimToSize();
			Collections.sort(values, asStringComparator);
			propertyValue = values;
			if (values.isEmpty()) {
				ui_propertyValues.add("(none, or not set)");
			} else {
				for (Object value: values) {
					addSinglePropertyValue(value);
				}
				ui_propertyValues.setEnabled(true);
			}
		} else {
			addSinglePropertyValue(propertyValue);
			ui_propertyValues.setEnabled(true);
		}
	}

	/**
	 * Add a value to the current list of property values.
	 * 
	 * See {@link #selectSingleValueToDisplay(Object)}.
	 */
	private void addSinglePropertyValue(Object value) {
		value = selectSingleValueToDisplay(value);
		ui_propertyValues.add(String.valueOf(value));
	}

	private Object selectSingleValueToDisplay(Object value) {
		// Shows the association's other end relative to the browsed element. If element A is the
		// source of A-to-B, B is shown. If neither end matches, the association itself stays.
		if (value instanceof IAssociation) {
			IAssociation assoc = (IAssociation) value;
			if (element.equals(assoc.getTo())) {
				value = assoc.getFrom();
			} else if (element.equals(assoc.getFrom())) {
				value = assoc.getTo();
			}
			// invocations have in/out: If we select B in "A inv X.B", we
			// want to see "A" instead of "inv X";
			if (assoc instanceof IInvocation) {
				IInvocation inv = (IInvocation) assoc;
				// When the browsed element is the caller, its candidates are shown: one candidate
				// unwrapped, several as the whole collection. When it is one of the candidates,
				// the caller is shown.
				if (element.equals(inv.getFrom())) {
					if (inv.getCandidates().size() == 1) {
						value = inv.getCandidates().iterator().next();
					} else {
						value = inv.getCandidates();
					}
				} else if (inv.getCandidates().contains(element)) {
					value = inv.getFrom();
				}
			}
			// TODO: this is possibly an invocation with multiple candidates
			// -> display as multiple values
		}
		return value;
	}

	// TODO: open properties with double click and/or enter
	// TODO: persistence of properties view (on save, on close)
}
