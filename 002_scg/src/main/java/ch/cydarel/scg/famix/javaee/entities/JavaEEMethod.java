package ch.cydarel.scg.famix.javaee.entities;

import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.javaee.Generics;
import ch.cydarel.scg.famix.javaee.IParameterizableEntity;
import ch.cydarel.scg.famix.javaee.interfaces.IJavaEEMethod;

import java.util.List;

/**
 * Additions to FAMIX Method for EJB3/JavaEE.
 *
 */
public class JavaEEMethod extends Method implements IJavaEEMethod, IParameterizableEntity {

    protected JavaEEMethod() { /* for Fame */ }
    
    public JavaEEMethod(String guid) { super(guid); }
    
    /**
     * The name doubles as the guid, and the method is attached to parentType immediately.
     */
    public static JavaEEMethod with(String name, ch.cydarel.scg.famix.core.entities.Class parentType) {
        JavaEEMethod ret = new JavaEEMethod(name);
        ret.setName(name);
        ret.setParentType(parentType);
        return ret;
    }
    
    /**
     * The transaction attribute set for the method, if any:
     * one of the values in IJavaEEMethod#TA_NAMES or null if no TA is set.
     */
    private String transactionAttribute = null;
    
    @Override
    public String getTransaction() {
        return transactionAttribute;
    }
    
    /**
     * @param attr TA name. The name is checked against IJavaEEMethod#TA_NAMES.
     */
    public void setTransaction(String attr) {
        // Null clears the attribute. Any other value must be in TA_NAMES, otherwise this throws
        // and the previous value is kept.
        if(attr != null && !TA_NAMES.contains(attr)) throw new IllegalArgumentException("'" + attr + "' is not a known transaction attribute");
        transactionAttribute = attr;
    }
    
    
    /* generics & parameterized types */
    
    private Generics generics = new Generics(this);
    
    @Override
    public List<TypeVariable> getTypeParameters() {
        return generics.allParameters();
    }
    
    /**
     * The param is detached from any earlier owner and appended to getTypeParameters().
     */
    public void addTypeParameter(TypeVariable param) {
        generics.addParameter(param);
    }
    
    public boolean isGeneric() {
         return generics.isGeneric();
    }
    
    @Override
    public List<TypeArgument> getTypeArguments() {
        return generics.allArguments();
    }
    
    public void addTypeArgument(TypeArgument arg) {
        generics.addArgument(arg);
    }
    
    public boolean isParameterizedType() {
        return generics.isInvocation();
    }

    /**
     * Same as with, but declared to return plain Method.
     */
    public static Method with_2(String name, ch.cydarel.scg.famix.core.entities.Class parentType) {
        return with(name, parentType);
    }

}
