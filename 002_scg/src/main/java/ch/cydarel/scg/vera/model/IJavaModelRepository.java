/*
 * Repository of sourced FAMIX entities keyed by strings, tied to a named project.
 */
package ch.cydarel.scg.vera.model;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;

public interface IJavaModelRepository extends IModelRepository<String, SourcedEntity> {

	String getProjectName();

}
