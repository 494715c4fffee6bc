/*
 * Repository for the Java model built on the type-partitioned ModelRepositoryTHM, holding FAMIX
 * sourced entities under string keys plus a project name; toString renders the whole repository
 * through one shared JavaModelPrettyPrinter.
 */
package ch.cydarel.scg.vera.model.javaTHM;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.model.JavaModelPrettyPrinter;

public class JavaModelRepository 
	extends ModelRepositoryTHM<String, SourcedEntity> 
	implements IJavaModelRepository {
	
	private final String projectName;
	
	public JavaModelRepository(String projectName) {
		this.projectName = projectName;
	}

	
	@Override
	public String getProjectName() {
		return projectName;
	}
	
	
	private final static JavaModelPrettyPrinter PRETTY = new JavaModelPrettyPrinter();
	
	@Override
	public String toString() {
		return PRETTY.print(this);
	}

}
