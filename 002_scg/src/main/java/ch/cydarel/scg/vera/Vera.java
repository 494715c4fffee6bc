/*
 * Eclipse UI plugin activator that builds one Fame metamodel from classes contributed to its
 * metamodel extension point and serves Java project models through a JavaModelCache. The
 * constructor publishes the instance as a static singleton and loads the contributed classes.
 * getDefault reads the singleton and stop clears it. Static helpers turn the importers and
 * visualizers extension points into configuration objects. getFameModel copies a model
 * repository's entities into a new Fame Repository bound to the metamodel.
 */
package ch.cydarel.scg.vera;

import ch.akuhn.fame.MetaRepository;
import ch.akuhn.fame.Repository;
import ch.akuhn.fame.fm3.MetaDescription;
import ch.cydarel.scg.famix.core.interfaces.INamedEntity;
import ch.cydarel.scg.vera.extensions.ASTImporterConfiguration;
import ch.cydarel.scg.vera.extensions.ImporterConfiguration;
import ch.cydarel.scg.vera.extensions.VisualizerConfiguration;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.model.IModelRepository;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public final class Vera extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "ch.cydarel.scg.vera";
	public static final Logger LOG = Logger.getLogger(PLUGIN_ID);
	/**
	 * Resolved during class initialization, before any instance exists, from the icon path inside
	 * this plugin's bundle.
	 */
	public static final ImageDescriptor PLUGIN_ICON = getImageDescriptor("icons/eye.gif");

	private final JavaModelCache modelCache;
	private final MetaRepository metamodel;

	/**
	 * Set by the constructor and cleared by stop, so getDefault returns null before the plugin is
	 * created and after it stops.
	 */
	private static Vera singleton = null;

	/**
	 * Initializes a repository that holds the metamodel collected from all metamodel
	 * extension points.
	 */
	public Vera() {
		singleton = this;
		modelCache = new JavaModelCache();
		metamodel = new MetaRepository();
		// Classes that failed to load are absent from the set, so the metamodel has no
		// descriptions for them.
		for (Class<?> clazz : collectAllMetamodelClasses())
			metamodel.with(clazz);
	}

	/** @return the singleton instance of this class */
	public static Vera getDefault() {
		return singleton;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		singleton = null;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Joins the description and the exception message with a newline; for example "Import failed"
	 * and "bad path" give "Import failed\nbad path", while a null message leaves the description
	 * alone.
	 */
	public static IStatus errorStatus(String problemDescription, Throwable e) {
		assert e != null;
		String message = problemDescription;
		if (e.getMessage() != null)
			message += "\n" + e.getMessage();
		return new Status(IStatus.ERROR, PLUGIN_ID, message, e);
	}

	public static Set<ImporterConfiguration> collectAllImporters() throws CoreException {
		final String extensionPoint = "importers";
		final String elementName = "importer";
		Set<ImporterConfiguration> importers = new HashSet<ImporterConfiguration>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Shares the importers extension point with collectAllASTImporters; only elements named
		// importer are kept here, so AST-importer entries go to the other method.
		for (IConfigurationElement importerConfig : registry.getConfigurationElementsFor(PLUGIN_ID, extensionPoint))
			if (importerConfig.getName().equals(elementName))
				importers.add(new ImporterConfiguration(importerConfig));
		return importers;
	}

	public static Set<ASTImporterConfiguration> collectAllASTImporters() throws CoreException {
		final String extensionPoint = "importers";
		final String elementName = "AST-importer";
		Set<ASTImporterConfiguration> importers = new HashSet<ASTImporterConfiguration>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		for (IConfigurationElement importerConfig : registry.getConfigurationElementsFor(PLUGIN_ID, extensionPoint))
			if (importerConfig.getName().equals(elementName))
				importers.add(new ASTImporterConfiguration(importerConfig));
		return importers;
	}

	public static Set<VisualizerConfiguration> collectAllVisualizers() throws CoreException {
		final String extensionPoint = "visualizers";
		Set<VisualizerConfiguration> visualizers = new HashSet<VisualizerConfiguration>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// No element-name filter: every element under visualizers becomes a configuration.
		for (IConfigurationElement visualizerConfig : registry.getConfigurationElementsFor(PLUGIN_ID, extensionPoint))
			visualizers.add(new VisualizerConfiguration(visualizerConfig));
		return visualizers;
	}

	private static Set<Class<?>> collectAllMetamodelClasses() {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		for (IConfigurationElement metamodelConfig : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(PLUGIN_ID, "metamodel")) {
			// Checked only when assertions are enabled; otherwise any element is read for its
			// class attribute.
			assert metamodelConfig.getName().equals("with") : "Unexpected configuration element '"
					+ metamodelConfig.getName() + "'";
			String binaryName = metamodelConfig.getAttribute("class");
			try {
				String bundleID = metamodelConfig.getContributor().getName();
				// Loads through the contributing bundle, so the class name is resolved by that
				// bundle rather than by this plugin.
				Class<?> clazz = Platform.getBundle(bundleID).loadClass(binaryName);
				classes.add(clazz);
			} catch (InvalidRegistryObjectException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return classes;
	}

	public IJavaModelRepository getModel(IJavaProject project, IProgressMonitor monitor) throws CoreException {
		return modelCache.getModel(project, monitor);
	}

	/**
	 * Forwards to the cache; two calls restore the original state.
	 */
	public void toggleFreezeModelImport() {
		modelCache.toggleFreeze();
	}

	public MetaDescription metaDescriptionOf(INamedEntity entity) {
		// Looks up by the entity's runtime class, so the result depends on that concrete class
		// having been registered through the metamodel extension point.
		return metamodel.getDescription(entity.getClass());
	}

	public Repository getFameModel(IModelRepository<?, ?> repo) {
		// Each call builds a new Repository from the entities present now; entities added to repo
		// later do not appear in it.
		Repository fm = new Repository(metamodel);
		fm.addAll(repo.getAll());
		return fm;
	}
}
