/*
 * Narrows the inherited getters to lists of the concrete TypeVariable and TypeArgument entities,
 * which those entities' setters add themselves to and remove themselves from.
 */
package ch.cydarel.scg.famix.javaee;

import ch.cydarel.scg.famix.javaee.entities.TypeArgument;
import ch.cydarel.scg.famix.javaee.entities.TypeVariable;
import ch.cydarel.scg.famix.javaee.interfaces.IJavaEEParameterizableEntitiy;

import java.util.List;

public interface IParameterizableEntity extends IJavaEEParameterizableEntitiy {
    
    @Override
    public List<TypeVariable> getTypeParameters();
    
    @Override
    public List<TypeArgument> getTypeArguments();

}
