package ch.cydarel.scg.vera.extensions;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one "importer" extension element. The VeraImporter is created once in the constructor, so
 * getImporter always returns that instance.
 */
public class ImporterConfiguration  {

	
	private final VeraImporter importer;
	private final IConfigurationElement importerConfig;

	public ImporterConfiguration(IConfigurationElement importerConfig)
			throws CoreException {
		if(importerConfig == null) throw new IllegalArgumentException("importerConfig must not be null");
		if(!importerConfig.getName().equals("importer")) throw new IllegalArgumentException("importerConfig is not an importer configuration (but a "+importerConfig.getName()+")");
		this.importerConfig = importerConfig;
		
		// Throws CoreException if the "class" attribute cannot be instantiated. The cast fails if
		// the class does not implement VeraImporter.
		importer = (VeraImporter) importerConfig.createExecutableExtension("class");
	}

	/**
	 * @return the importer
	 */
	public VeraImporter getImporter() {
		return importer;
	}

	/**
	 * @return The ID of the importer
	 */
	public String getId() {
		return importerConfig.getAttribute("id");
	}

	/**
	 * @return The title of the importer
	 */
	public String getTitle() {
		return importerConfig.getAttribute("title");
	}

	/**
	 * @return The description for the importer, or null if none can be found
	 */
	public String getDescription() {
		IConfigurationElement[] descriptions = importerConfig.getChildren("description");
		if(descriptions.length == 0) return null;
		else {
			// Assertions run only with -ea. Without it, the first description element wins.
			assert(descriptions.length == 1) : "I expected zero or one description elements. Found "+descriptions.length;
			return descriptions[0].getValue();
		}
	}
	
	/**
	 * @return The IDs of all importers that have to be run before the importer
	 *         behind this configuration.
	 */
	public Set<String> getIDsOfImportersThatHaveToRunFirst() {
		Set<String> prerequirements = new HashSet<String>();
		for (IConfigurationElement dependency : importerConfig
				.getChildren("dependency")) {
			String id = dependency.getAttribute("after");
			// A dependency element without "after" adds null. Duplicate IDs are stored once.
			prerequirements.add(id);
		}

		return prerequirements;
	}

	
	@Override
	public String toString() {
		return getTitle();
	}
}
