package ch.cydarel.scg.vera.model.javaTHM.groups;

import ch.cydarel.scg.vera.model.javaTHM.ObjectGroup;

import java.util.Collection;
import java.util.HashSet;

public class PackageGroup extends ObjectGroup<String, ch.cydarel.scg.famix.core.entities.Package> {

	/**
	 * Returns the sub-set of the packages in this group which do not have
	 * parents.
	 */
	public Collection<ch.cydarel.scg.famix.core.entities.Package> getScopeRoots() {
		// A HashSet, so the roots come back unordered. The set is empty when every package has a
		// parent.
		Collection<ch.cydarel.scg.famix.core.entities.Package> topLevelPackages = new HashSet<ch.cydarel.scg.famix.core.entities.Package>();
		for (ch.cydarel.scg.famix.core.entities.Package pack : asList()) {
			// A null parent package is what marks a package as a root.
			if (pack.getParentPackage() == null)
				topLevelPackages.add(pack);
		}
		return topLevelPackages;
	}
}
