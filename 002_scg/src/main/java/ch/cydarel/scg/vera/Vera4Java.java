package ch.cydarel.scg.vera;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.vera.importer.ProjectImporter;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.model.javaFlat.JavaModelRepository;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A facade class for users that want to code against Vera VeraCruz. Provides
 * access to those classes and methods that belong to the API.
 */
public class Vera4Java {

	/**
	 * Creates a model repository that is used to retrieve and store entities that
	 * are defined in Java code.
	 * 
	 * @param projectName
	 *            the name of the project that is used to identify any instance of
	 *            the returned class
	 * @return a repository for Java entities
	 */
	public static IJavaModelRepository createRepo(String projectName) {
		// Each call makes a new, separate repository.
		return new JavaModelRepository(projectName);
	}

	public static CollectionFilter<SourcedEntity> getProjectScopeFilter(String projectName) {
		return getProjectScopeFilter(ProjectImporter.findProject(projectName));
	}

	public static CollectionFilter<SourcedEntity> getProjectScopeFilter(IJavaProject project) {
		return new CollectionFilter<SourcedEntity>() {

			@Override
			public boolean matches(SourcedEntity entity) {
				return project.equals(getJavaProject(entity));
			}

			/**
			 * Returns the corresponding Java project of a sourced entity.
			 * 
			 * @param entity
			 *            the entity whose Java element source is looked up
			 * @return the Java project in which the given entity is located
			 */
			private IJavaProject getJavaProject(SourcedEntity entity) {
				// Entities without an IJavaElement source (EJB stubs, parent packages) belong to no
				// project.
				IJavaElement source = entity.getSource(IJavaElement.class);
				return source == null ? null : source.getJavaProject();
			}
		};
	}

	/**
	 * Accepts a Java project as is, or a workspace project with the Java nature. Anything else,
	 * including null, gives null.
	 */
	public static IJavaProject asJavaProject(Object candidate) {
		if (candidate instanceof IJavaProject)
			return (IJavaProject) candidate;
		if (candidate instanceof IProject) {
			IProject project = (IProject) candidate;
			try {
				if (!project.hasNature(JavaCore.NATURE_ID))
					return null;
				return JavaCore.create(project);
			} catch (CoreException e) {
				return null;
			}
		}
		return null;
	}
}
