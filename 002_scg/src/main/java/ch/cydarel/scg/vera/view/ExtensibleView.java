package ch.cydarel.scg.vera.view;

import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.extensions.VeraVisualizer;
import ch.cydarel.scg.vera.extensions.VisualizerConfiguration;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.menus.AbstractContributionFactory;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.services.IServiceLocator;

/**
 * A <code>VisualizationsView</code> showing visualizations based on the same
 * <code>IJavaModelRepository</code> at once. Is capable of handling arbitrarily
 * many <code>VeraVisualizer</code>s. Manages the SWT panel structure and the
 * toolbar commands for the visualization.
 */
@SuppressWarnings("deprecation")
public class ExtensibleView extends VisualizationsView {
	
	//////////////////////////////////////////////////////////////////////////
	//                             Visualizers                              //
	//////////////////////////////////////////////////////////////////////////
	/**
	 * The <code>VeraVisualizer</code>s this view can show. I.e. their
	 * <code>Control</code>s are placed in the panel stack and have their own
	 * commands to trigger the rendering.
	 */
	private List<VisualizerConfiguration> visualizerConfigs;
	/**
	 * Built from the title-sorted configs; if two configs share an id, the later one wins.
	 */
	private Map<String, VeraVisualizer> visualizersById;
	/**
	 * The actual <code>Control</code>s created by the <code>Visualizer</code>s.
	 * Are put into the content panel.
	 */
	private Map<VeraVisualizer, Control> visualizerControls = new HashMap<>();
	
	//////////////////////////////////////////////////////////////////////////
	//                             GUI Elements                             //
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * The main panel under the toolbar. Gets a <code>StackLayout</code>
	 * holding the <code>Control</code>s of the <code>Visualizer</code>s.<br/>
	 * This field is NULL while the view has not been initialized.
	 */
	private Composite controlStack = null;
	/** Switches between the different visualizers and the "No data" label. */
	private StackLayout stackLayout;
	/**
	 * The label shown when no data has actually been produced, e.g. when no
	 * project has been selected for visualization (yet).<br/>
	 * This field is NULL while the view has not been initialized.
	 */
	private Label noData = null;
	
	//////////////////////////////////////////////////////////////////////////
	//                             Eclipse Links                            //
	//////////////////////////////////////////////////////////////////////////
	
	private ISelectionListener selectionListener;
	private SelectionProviderIntermediate selectionProvider;
	/**
	 * The last Java project picked in another part. It is null until one is picked, and again
	 * after anything else is picked there (a non-empty structured selection of no Java project).
	 */
	private IJavaProject selectedProject;

	/**
	 * Creates the panels and <code>Control</code>s, both as GUI elements and
	 * visualizers. Registers a selection listener and adds all the visualizers
	 * as commands to the toolbar.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// This method runs once per view; noData is only ever set by initTheNoDataLabel.
		assert noData == null;
		selectionListener = new MySelectionListener();
		getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(selectionListener);
		
		selectionProvider = new SelectionProviderIntermediate();
		getSite().setSelectionProvider(selectionProvider);
		
		try {
			// Copied into a new list, so sorting does not reorder the collection Vera returned.
			visualizerConfigs = new LinkedList<>(Vera.collectAllVisualizers());
		} catch (CoreException e) {
			// If collecting the visualizers fails, the trace is printed and the view is set up
			// without visualizers, showing "No data".
			e.printStackTrace();
			visualizerConfigs = new LinkedList<>();
		}
		// Title order decides both the toolbar order and the stack order. A null title throws.
		Collections.sort(visualizerConfigs, new Comparator<VisualizerConfiguration>() {
			@Override
			public int compare(VisualizerConfiguration o1,
					VisualizerConfiguration o2) {
				return o1.getTitle().compareTo(o2.getTitle());
			}
		});
		// Order matters: toolbar and help read visualizerConfigs, visualizerControls and
		// controlStack, and showNothing needs noData and selectionProvider.
		createVisualizerMapById();
		
		initVisualizerStack(parent);
		initToolBar();
		initPopupMenus();
		initHelp();
		showNothing();
	}

	private void createVisualizerMapById() {
		visualizersById = new HashMap<>();
		for (VisualizerConfiguration config : visualizerConfigs) {
			visualizersById.put(config.getId(), config.getVisualizer());
		}
	}

	/** Clean up after ourselves... */
	@Override
	public void dispose() {
		// Undoes both registrations made in createPartControl.
		getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(selectionListener);
		getSite().setSelectionProvider(null);
		super.dispose();
	}

	/**
	 * Creates the stack layout for the visualizations. Calls
	 * <code>getSWTControl(Composite)</code> for every known visualizer and puts
	 * them all into the stack.
	 */
	private void initVisualizerStack(Composite parent) {		
		stackLayout = new StackLayout();
		// The parent itself takes the StackLayout, so each visualizer control is a direct child,
		// as containsChild expects.
		controlStack = parent;
		controlStack.setLayout(stackLayout);
		
		for (final VisualizerConfiguration visualizerConfig : visualizerConfigs) {
			VeraVisualizer visualizer = visualizerConfig.getVisualizer();
			// Each visualizer creates its control once; visualizerControls maps it back for
			// toForeground and help.
			Control swtControl = visualizer.getSWTControl(controlStack);
			// shift + left click opens a new LegendPopup
			swtControl.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent e) {
				}
	
				public void mouseUp(MouseEvent ev) {
					// Only a left-button release with Shift held opens the legend; down and
					// double-click events do nothing.
					if (ev.button != 1) return;
					if ((ev.stateMask & SWT.SHIFT) > 0) {
						// shift held
						new LegendPopup(getSite().getShell(), visualizerConfig).open();
					}
				}
	
				public void mouseDown(MouseEvent e) {
				}
			});
			visualizerControls.put(visualizer, swtControl);
		}
		
		initTheNoDataLabel();
	}

	/**
	 * Creates the "No Data." label, which is visible when there is no
	 * visualization produced currently.
	 */
	private void initTheNoDataLabel() {
		// Created after the visualizer controls, as one more child of the stack. It is disabled so
		// it cannot be interacted with.
		noData = new Label(controlStack, SWT.NONE | SWT.CENTER);
		noData.setText("\nNo data.");
		noData.setEnabled(false);
	}

	/** Creates the <code>Contribution</code>s of all
	 * <code>VeraVisualizer</code>s and places them into the toolbar
	 */
	private void initToolBar() {
		// Items are created when the menu service asks the factory, not at this point. Every item
		// targets this view's toolbar.
		AbstractContributionFactory visualizerEntriesFactory
		= new AbstractContributionFactory("toolbar:ch.cydarel.scg.vera.visualizations_view", "ch.cydarel.scg.vera") {
			@Override
			public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {
				ICommandService commandService =
						serviceLocator.getService(ICommandService.class);
				Category category = commandService.getCategory("ch.cydarel.scg.vera.visualizations_view.commands");
				IHandlerService handlerService =
						serviceLocator.getService(IHandlerService.class);
				Expression alwaysVisible = Expression.TRUE;

				for (VisualizerConfiguration visualizerConfig : visualizerConfigs) {
					String visualizerId = visualizerConfig.getId();
					// For example, visualizer id "x" gives command "x_command". getCommand returns
					// an undefined command, which define() then fills in.
					String commandId = visualizerId + "_command";
					Command command = commandService.getCommand(commandId);
					command.define(visualizerConfig.getTitle(), "-description-", category);
					// The handler renders in a background Job rather than in the UI thread. A command
					// defined here gets no handler of its own from the workbench, and without one its
					// toolbar item stays disabled; so the command holds the handler too.
					VisualizerCommandHandler handler = new VisualizerCommandHandler(visualizerConfig.getVisualizer());
					command.setHandler(handler);
					handlerService.activateHandler(commandId, handler);

					CommandContributionItemParameter contributionParams =
							new CommandContributionItemParameter(serviceLocator, null, commandId, CommandContributionItem.STYLE_PUSH);
					contributionParams.tooltip = visualizerConfig.getTitle();
					contributionParams.icon = visualizerConfig.getIcon();
					contributionParams.iconStyle = "toolbar";
					IContributionItem item = new CommandContributionItem(contributionParams);
					item.setVisible(true);
					additions.addContributionItem(item, alwaysVisible);
				}
				
				// This is the JFace toolbar Separator, not ch.cydarel.scg.vera.util.Separator.
				additions.addContributionItem(new Separator(), alwaysVisible);
				
				String commandId = "ch.cydarel.scg.vera.freeze_command";
				Command freezeCommand = commandService.getCommand(commandId);
				freezeCommand.define("Freeze", "Toggle whether the imported model should be reused", category);
				AbstractHandler freezeHandler = new AbstractHandler() {
					@Override
					public Object execute(ExecutionEvent event)
							throws ExecutionException {
						Vera.getDefault().toggleFreezeModelImport();
						return null;
					}
				};
				freezeCommand.setHandler(freezeHandler);
				handlerService.activateHandler(commandId, freezeHandler);

				CommandContributionItemParameter contributionParams =
						new CommandContributionItemParameter(serviceLocator, null, commandId, CommandContributionItem.STYLE_CHECK);
				contributionParams.tooltip = "Freeze the model";
				IContributionItem item = new CommandContributionItem(contributionParams);
				item.setVisible(true);
				additions.addContributionItem(item, alwaysVisible);
			}
		};
		IMenuService menuService = getSite().getService(IMenuService.class);
		menuService.addContributionFactory(visualizerEntriesFactory);
	}

	private void initPopupMenus() {
		// TODO Create several PopupMenus for the different entity types
		//		incl. handling the SelectionProviderDelegate
	}

	private void initHelp() {
		IWorkbenchHelpSystem helpSystem = getSite().getWorkbenchWindow().getWorkbench().getHelpSystem();
		if (helpSystem.hasHelpUI()) {
			// Help contexts are set only when a help UI exists. A visualizer with a null context
			// id gets none of its own.
			helpSystem.setHelp(controlStack, "ch.cydarel.scg.vera.visualizations_view");
			for (VisualizerConfiguration config : visualizerConfigs) {
				Control control = visualizerControls.get(config.getVisualizer());
				String context = config.getHelpContextID();
				if (context != null)
					helpSystem.setHelp(control, context);
			}
		}
	}

	/**
	 * Produces the visualization with the given ID for the given
	 * <code>IJavaModelRepository</code> in the calling thread and brings it
	 * to the foreground.
	 */
	@Override
	public void show(String kindOfVisualization,
			IJavaModelRepository model,
			IProgressMonitor monitor) {
		// Runs in the calling thread. The old visualization is hidden first, so an unknown id
		// still leaves "No data" showing before the exception.
		showNothing();
		if (!visualizersById.containsKey(kindOfVisualization))
			throw new UnsupportedVisualizationException(kindOfVisualization);

		VeraVisualizer visualizer = visualizersById.get(kindOfVisualization);
		visualizer.visualize(model, monitor);
		
		assert visualizerControls.containsKey(visualizer);
		toForeground(visualizerControls.get(visualizer));
	}

	@Override
	public void showNothing() {
		// Detaches any selection delegate before the "No data" label is shown.
		selectionProvider.setSelectionProviderDelegate(null);
		assert noData != null;
		toForeground(noData);
	}

	/**
	 * Brings the given <code>stackItem</code> to the top of the
	 * <code>controlStack</code> and calls <code>layout()</code> on
	 * <code>controlStack</code>. If the given <code>stackItem</code> is already
	 * the top of the stack, the <code>layout()</code> is <b>not</b> called!
	 */
	private void toForeground(final Control stackItem) {
		// Callers include the background job, so the widget changes go to the UI thread. This
		// method returns before the switch happens.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// topControl is read here, after every switch queued before this one has run.
				if (stackLayout.topControl == stackItem) return;
				assert controlStack != null;
				assert containsChild(controlStack, stackItem);
				stackLayout.topControl = stackItem;
				controlStack.layout();
				// Focus follows the new top control; setFocus needs topControl already updated.
				setFocus();
			}
		});
	}

	private boolean containsChild(Composite parent, Control candidate) {
		// Only direct children count; deeper descendants return false.
		if (candidate.getParent() == parent)
			return true;
		return false;
	}
	
	private final class VisualizerCommandHandler extends AbstractHandler {
		private final VeraVisualizer visualizer;

		public VisualizerCommandHandler(VeraVisualizer visualizer) {
			this.visualizer = visualizer;
		}

		@Override
		public Object execute(ExecutionEvent event)
				throws ExecutionException {
			// A Job keeps model import and rendering off the UI thread.
			Job actionJob = new VisualizerJob();
			actionJob.setProperty(IProgressConstants.ICON_PROPERTY, Vera.PLUGIN_ICON);
			actionJob.schedule();
			return null;
		}

		private final class VisualizerJob extends Job {
			private VisualizerJob() {
				// The visualizer's toString() becomes the job name shown in progress views.
				super(VisualizerCommandHandler.this.visualizer.toString());
			}
			
			@Override
			public IStatus run(IProgressMonitor monitor) {
				IProgressMonitor progress = monitor;
				try {
					if (progress == null) progress = new NullProgressMonitor();
					try {
						// 1000 work units in total: 900 for obtaining the model and 100 for
						// rendering.
						progress.beginTask(null, 1000);
						showNothing();
						progress.subTask("Obtaining the project model");
						SubProgressMonitor subTaskMonitor
							= new SubProgressMonitor(progress, 900, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
						// Reads the project cached by MySelectionListener; null if no Java project
						// is picked, see selectedProject.
						IJavaProject project = getFirstSelectedJavaProject();
						if (project == null)
							return Vera.errorStatus(
									"Please select a Java project first.",
									new IllegalStateException());
						IJavaModelRepository model = Vera.getDefault().getModel(project, subTaskMonitor);
						// Cancellation is only checked between steps, so a running import or
						// rendering finishes first.
						if (progress.isCanceled())
							throw new OperationCanceledException();
						progress.subTask("Generating the visualization");
						subTaskMonitor =
							new SubProgressMonitor(progress, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
						visualizer.visualize(model, subTaskMonitor);
						if (progress.isCanceled())
							throw new OperationCanceledException();
						// The lookup always succeeds, because the handlers and visualizerControls
						// come from the same configs.
						toForeground(visualizerControls.get(visualizer));
					} catch (OperationCanceledException e) {
						return Status.CANCEL_STATUS;
					} catch (CoreException e) {
						return Vera.errorStatus("Could not populate the Model!", e);
					} finally {
						// Runs on every exit, including the early return when no project is
						// selected.
						progress.done();
					}
					return Status.OK_STATUS;
				} catch (Throwable e) {
					// make sure, that the exeption is logged
					e.printStackTrace();
					// Any other failure, including runtime exceptions from a visualizer, becomes
					// an error status instead of escaping the job.
					return Vera.errorStatus("Could not generate/display the visualization!", e);
				}
			}
		}
	}
	
	/**
	 * Listens to selections in other parts and updates the cached selected
	 * Java project.
	 */
	private final class MySelectionListener implements ISelectionListener {
		@Override
		public void selectionChanged(IWorkbenchPart sourcepart,
				ISelection selection) {
			// Selections from this view itself are ignored, so they never replace the chosen
			// project.
			if (sourcepart != ExtensibleView.this)
				processSelection(sourcepart, selection);
		}
	}
	
	private void processSelection(IWorkbenchPart sourcepart, ISelection selection) {
		// An empty or non-structured selection keeps the previously chosen project.
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object firstElement = ((IStructuredSelection) selection).getFirstElement();
			selectedProject = Vera4Java.asJavaProject(firstElement);
		}
	}
	
	private IJavaProject getFirstSelectedJavaProject() {
		return selectedProject;
	}

	@Override
	public void setFocus() {
		Control activeVisualizer = stackLayout.topControl;
		// When "No data" is on top, or nothing is, focus goes to the stack composite.
		if (activeVisualizer != null && activeVisualizer != noData)
			activeVisualizer.setFocus();
		else controlStack.setFocus();
	}
}
