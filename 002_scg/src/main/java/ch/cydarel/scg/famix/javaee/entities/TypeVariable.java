package ch.cydarel.scg.famix.javaee.entities;

import ch.cydarel.scg.famix.core.entities.ContainerEntity;
import ch.cydarel.scg.famix.core.entities.Type;
import ch.cydarel.scg.famix.javaee.IParameterizableEntity;
import ch.cydarel.scg.famix.javaee.interfaces.ITypeVariable;

import java.util.LinkedList;

/**
 * FAMIX entity for type variables.
 * 
 * Type variables are used to parameterize entities. They are listed in
 * Class#typeParameters and Method#typeParameters.
 *
 */
public class TypeVariable extends Type implements ITypeVariable {
    
    public TypeVariable(String guid){ super(guid); }
    
    protected TypeVariable() { }
    
    private IParameterizableEntity genericEntity = null;
    /**
     * Returned directly by getUpperBounds; only addUpperBound applies the ordering rules below.
     */
    private final LinkedList<Type> upperBounds = new LinkedList<Type>();
    
    /*--- the extensions ---*/
    
    /**
     * Return the entity that has this TypeVariable is one of its type parameters.
     * In case of simple generic methods or generic classes, this attribute is not null.
     * (It references the entity declaring or defining the type parameters).
     * If type variable is defined in a generic method belonging to a generic class then the
     * method is returned.
     * 
     * @return Null or the entity that has the TypeVariable as one of its type parameters.
     */
    @Override
    public IParameterizableEntity getGenericEntity() {
        return genericEntity;
    }
    
    /**
     * Should not normally be set but by FAMIX itself.
     * TypeParameter->Class#typeParameters sets its value. So (similar to *.parentType)
     * we have an inverse link and a FAMIX way to set the values without creating inconsistency.  
     * @param container the new generic entity
     */
    public void setGenericEntity(IParameterizableEntity container) {
        // Same owner: return early, so this variable is not listed twice.
        if( genericEntity == container ) return;
        // Leave the old owner's list before re-pointing, so the variable sits in at most one list.
        // Passing null only detaches.
        if( genericEntity != null )
            genericEntity.getTypeParameters().remove(this);
        genericEntity = container;
        if( genericEntity != null )
            genericEntity.getTypeParameters().add(this);
    }
    
    @Override
    public ContainerEntity belongsTo() {
        // Null when unattached. The cast requires the generic entity to be a ContainerEntity.
        return (ContainerEntity)getGenericEntity(); // The type-safe inverse of Element.parentType().
    }
    
    @Override
    public LinkedList<Type> getUpperBounds() {
        return upperBounds;
    }
    
    public void addUpperBound(Type bound) {
        // Only Class or TypeVariable bounds are accepted, and this is only checked when assertions
        // are enabled.
        assert bound instanceof ch.cydarel.scg.famix.core.entities.Class || bound instanceof TypeVariable : bound.getClass();
        // In Java the bounds must consist of at most one class, one type parameter, and one or more interfaces.
        // If present, the class and/or the type parameter must be ahead in the list of bounds when there are 
        // more than one bound.
        if(!upperBounds.isEmpty()){
            if (!isInterface(bound)){
                throw new IllegalArgumentException("Classes and type variables are only allowed as the leftmost (first) bound. "+
                                                   "After that, only interfaces are allowed.");
            }else if(upperBounds.getFirst() instanceof TypeVariable){
                throw new IllegalArgumentException("If the leftmost bound is a type variable, no further bounds can be added.");
            }
        }
        // The first bound is always accepted, whatever its kind.
        upperBounds.add(bound);
    }
    
    /**
     * A TypeVariable is never an interface here, and a Class stub counts as an interface only if
     * it reports isInterface().
     */
    private boolean isInterface(Type bound) {
        // mind the stubs
        return bound instanceof ch.cydarel.scg.famix.core.entities.Class && ((ch.cydarel.scg.famix.core.entities.Class)bound).isInterface();
    }
    
    @Override
    public boolean isAssignmentCompatible(String requiredCN) {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
