/*
 * Repository for the Java model that keeps FAMIX sourced entities under string keys in the flat
 * map it inherits from ModelRepositoryFlat, and that also holds a project name. Each getAll method
 * passes an entity class, and optionally a filter, to the inherited getAll. That call matches the
 * class and its subclasses. The resulting list is then copied into a new PackageGroup, ClassGroup
 * or MethodGroup, so callers can chain further filter calls on it.
 */
package ch.cydarel.scg.vera.model.javaFlat;

import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.model.IJavaModelRepository;
import ch.cydarel.scg.vera.model.javaFlat.groups.ClassGroup;
import ch.cydarel.scg.vera.model.javaFlat.groups.MethodGroup;
import ch.cydarel.scg.vera.model.javaFlat.groups.PackageGroup;

public class JavaModelRepository 
  extends ModelRepositoryFlat<String, SourcedEntity> 
  implements IJavaModelRepository {
 
  private final String projectName;
 
  public JavaModelRepository(String projectName) {
    this.projectName = projectName;
  }
 
  
  @Override
  public String getProjectName() {
    return projectName;
  }
  
  
  /**
   * Package and Class are the FAMIX entity types, written fully qualified so they do not clash
   * with java.lang.Package and java.lang.Class.
   */
  public PackageGroup getAllPackages() {
    return new PackageGroup(getAll(ch.cydarel.scg.famix.core.entities.Package.class));
  }
  
  public PackageGroup getAllPackages(CollectionFilter<? super ch.cydarel.scg.famix.core.entities.Package> filter) {
    return new PackageGroup(getAll(ch.cydarel.scg.famix.core.entities.Package.class, filter));
  }
  
  public ClassGroup getAllClasses() {
    return new ClassGroup(getAll(ch.cydarel.scg.famix.core.entities.Class.class));
  }
  
  public ClassGroup getAllClasses(CollectionFilter<? super ch.cydarel.scg.famix.core.entities.Class> filter) {
    return new ClassGroup(getAll(ch.cydarel.scg.famix.core.entities.Class.class, filter));
  }
  
  public MethodGroup getAllMethods() {
    return new MethodGroup(getAll(Method.class));
  }
  
  public MethodGroup getAllMethods(CollectionFilter<? super Method> filter) {
    return new MethodGroup(getAll(Method.class, filter));
  }
  
}
