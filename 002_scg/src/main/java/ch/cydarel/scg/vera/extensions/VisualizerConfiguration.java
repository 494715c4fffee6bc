package ch.cydarel.scg.vera.extensions;

import ch.cydarel.scg.vera.Vera;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class VisualizerConfiguration {

	/**
	 * One or more letters, digits or underscores. A mismatch is only logged; the ID is still used.
	 */
	public static final String VALID_LOCAL_HELP_CONTEXT = "^[a-zA-Z0-9_]+$";
	private final VeraVisualizer visualizer;
	private final IConfigurationElement visualizerConfig;

	public VisualizerConfiguration(IConfigurationElement visualizerConfig)
			throws CoreException {
		if(visualizerConfig == null) throw new IllegalArgumentException("visualizerConfig must not be null");
		if(!visualizerConfig.getName().equals("visualizer")) throw new IllegalArgumentException("visualizerConfig is not a visualizer configuration (but a "+visualizerConfig.getName()+")");
		this.visualizerConfig = visualizerConfig;
		
		visualizer = (VeraVisualizer) visualizerConfig.createExecutableExtension("class");
	}

	/**
	 * @return the visualizer
	 */
	public VeraVisualizer getVisualizer() {
		return visualizer;
	}

	/**
	 * @return The ID of the visualizer
	 */
	public String getId() {
		return visualizerConfig.getAttribute("id");
	}

	/**
	 * @return The title of the visualizer
	 */
	public String getTitle() {
		return visualizerConfig.getAttribute("title");
	}
	
	/**
	 * @return The help-context-ID under which the help entry for this plugin has to be registered.
	 */
	public String getHelpContextID() {
		String localContextID = visualizerConfig.getAttribute("local_help_contextID");
		// A missing or blank attribute means no help entry at all.
		if(localContextID == null || localContextID.trim().isEmpty()) {
			return null;
		} else {
			if(!localContextID.matches(VALID_LOCAL_HELP_CONTEXT)) {
				Vera.LOG.warning("Invalid local_help_contextID '"+localContextID+"'.");
			}
			// The prefix is added even after a warning: "my-view" yields
			// "ch.cydarel.scg.vera.my-view".
			return "ch.cydarel.scg.vera."+localContextID;
		}
	}

	/**
	 * @return The description for the visualizer, or null if none can be found
	 */
	public String getDescription() {
		IConfigurationElement[] descriptions = visualizerConfig.getChildren("description");
		if(descriptions.length == 0) return null;
		else {
			assert(descriptions.length == 1) : "I expected zero or one description elements. Found "+descriptions.length;
			return descriptions[0].getValue();
		}
	}

	/**
	 * Loaded once with the class and shared by every visualizer that declares no icon.
	 */
	private static final ImageDescriptor DEFAULT_VISUALIZER_ICON = Vera.getImageDescriptor("icons/banana.gif");
	
	/**
	 * @return The visualizer's icon (or a default, if not defined)
	 */
	public ImageDescriptor getIcon() {
		ImageDescriptor icon = findImageFromAttribute("icon");
		return icon == null ? DEFAULT_VISUALIZER_ICON : icon;
	}

	/**
	 * Unlike getIcon, this has no default and returns null when "legend_image" is absent.
	 */
	public ImageDescriptor getLegend() {
		return findImageFromAttribute("legend_image");
	}

	private ImageDescriptor findImageFromAttribute(String attributeName) {
		String path = visualizerConfig.getAttribute(attributeName);
		if(path == null) return null;
		
		// The image path resolves inside the contributing plugin's bundle, not inside Vera's own.
		String plugin = visualizerConfig.getContributor().getName();
		assert(plugin != null) : visualizerConfig.getContributor(); 
		
		return AbstractUIPlugin.imageDescriptorFromPlugin(plugin, path);
	}


	@Override
	public String toString() {
		return getTitle();
	}
}
