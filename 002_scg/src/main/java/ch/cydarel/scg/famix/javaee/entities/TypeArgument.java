/*
 * Models one type argument that parameterizes a class or method. It links to the entity it
 * parameterizes and to the type variable it stands for, and carries optional bounds and wildcard
 * and capture flags. The link to the parameterized entity is kept two-sided: the setter moves this
 * argument between the entities' type-argument lists, so each list matches the back-reference
 * whenever it is changed through that setter.
 */
package ch.cydarel.scg.famix.javaee.entities;

import ch.cydarel.scg.famix.core.entities.SourcedEntity;
import ch.cydarel.scg.famix.core.entities.Type;
import ch.cydarel.scg.famix.javaee.IParameterizableEntity;
import ch.cydarel.scg.famix.javaee.interfaces.ITypeArgument;
import ch.cydarel.scg.vera.util.Separator;

import java.util.List;

/**
 * FAMIX entity for type arguments.
 * 
 * Type arguments are used to parameterize type parameters in parameterizable
 * entities. They are listed in the type arguments of their parameterized entity.
 *
 */
public class TypeArgument extends SourcedEntity implements ITypeArgument {

    private IParameterizableEntity parameterizedEntity;
    private TypeVariable standsFor;
    private List<? extends Type> upperBounds;
    private Type lowerBound;
    private Boolean isWildcard;
    private Boolean isCapture;
    
    /*--- the extensions ---*/
    
    @Override
    public IParameterizableEntity getParameterizedEntity() {
        return parameterizedEntity;
    }
    
    /**
     * Order matters here. Leaving the old list before joining the new one keeps the argument in at
     * most one list, and the early return stops a repeated set from adding a duplicate. Passing
     * null only detaches the argument.
     */
    public void setParameterizedEntity(IParameterizableEntity generic) {
        if( parameterizedEntity == generic ) return;
        if( parameterizedEntity != null )
            parameterizedEntity.getTypeArguments().remove(this);
        parameterizedEntity = generic;
        if( parameterizedEntity != null )
            parameterizedEntity.getTypeArguments().add(this);
    }
    
    @Override
    public List<? extends Type> getUpperBounds() {
        return upperBounds;
    }
    
    public void setUpperBounds(List<? extends Type> bounds) {
       upperBounds = bounds;
    }
    
    @Override
    public Type getLowerBound() {
        return lowerBound;
    }
    
    public void setLowerBound(Type bound) {
        lowerBound = bound;
    }
    
    @Override
    public Boolean isWildcard() {
        return isWildcard;
    }
    
    public void setIsWildcard(Boolean isWildcard) {
        this.isWildcard = isWildcard;
    }
    
    @Override
    public Boolean isCapture() {
        return isCapture;
    }
    
    public void setIsCapture(Boolean isCapture) {
        this.isCapture = isCapture;
    }

    @Override
    public TypeVariable getCorrespondingTypeParameter() {
        return standsFor;
    }
    
    public void setCorrespondingTypeParameter(TypeVariable param) {
        standsFor = param;
    }
    
    /**
     * For a wildcard standing for T whose lower bound prints as L, the result is "L << (T = ?)".
     * Any upper bounds are then appended after " << ", separated by " & ".
     */
    @Override
    public String toString() {
        String str = standsFor.getName();
        if( Boolean.TRUE.equals(isWildcard()) ) str = "(" + str + " = ?)";
        if( lowerBound != null ) 
            str = lowerBound.toString() + " << " + str;
        if( upperBounds != null && !upperBounds.isEmpty() ) {
            str = str + " << ";
            str = str + Separator.join(" & ", upperBounds);
        }
        return str;
    }
}
