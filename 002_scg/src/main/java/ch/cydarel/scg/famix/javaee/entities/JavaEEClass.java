package ch.cydarel.scg.famix.javaee.entities;

import ch.cydarel.scg.famix.core.entities.ContainerEntity;
import ch.cydarel.scg.famix.core.entities.Inheritance;
import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.javaee.Generics;
import ch.cydarel.scg.famix.javaee.IParameterizableEntity;
import ch.cydarel.scg.famix.javaee.interfaces.IJavaEEClass;
import ch.cydarel.scg.vera.model.CollectionFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Additions to FAMIX Class for EJB3/JavaEE.
 *
 */
public class JavaEEClass extends ch.cydarel.scg.famix.core.entities.Class implements IJavaEEClass, IParameterizableEntity {
    
    protected JavaEEClass() { /* for Fame */ }
    
    public JavaEEClass(String guid) { super(guid); }
    
    /**
     * The name doubles as the guid.
     */
    public static ch.cydarel.scg.famix.core.entities.Class with(String name, ContainerEntity container) {
        ch.cydarel.scg.famix.core.entities.Class ret = new JavaEEClass(name);
        ret.setName(name);
        ret.setContainer(container);
        return ret;
    }

    /* generics & parameterized types */
    
    private Generics generics = new Generics(this);
    
    @Override
    public List<TypeVariable> getTypeParameters() {
        return generics.allParameters();
    }
    
    /**
     * The param is detached from any earlier owner and appended to getTypeParameters(), so adding
     * it again does not duplicate it.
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
    
    /**
     * True once any type argument is attached, i.e. this class is a parameterized use rather than
     * a declaration.
     */
    public boolean isParameterizedType() {
        return generics.isInvocation();
    }
    
    /* anonymous / enum */
    
    private Boolean isAnonymous = null;
    
    /**
     * Null means the flag was never set, which is distinct from false.
     */
    @Override
    public Boolean isAnonymous() {
        return isAnonymous;
    }
    
    public void setAnonymous(Boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }
    
    private Boolean isEnum = null;
    
    @Override
    public Boolean isEnum() {
        return isEnum;
    }
    
    public void setEnum(Boolean isEnum) {
        this.isEnum = isEnum;
    }
    
    
    /* Some of the following methods can be made quicker by caching the results (at the price of some extra fields and
     * some extra hooks for keeping the caches updated). Quite possible, such optimization is ultimately worthwhile.
     * On the other hand, it may be dropped altogether in favor of some white box implementation. 
     */
    
    public JavaEEClass directSuperclass() {
        // the superclass over one generalization (i.e. generalization count is exactly 1)
        if(isJavaLangObject() || isInterface()) return null;
        // The supertypes that are not interfaces; a regular class has exactly one.
        Set<ch.cydarel.scg.famix.core.entities.Class> superclasses = IS_INTERFACE.rejectFrom(directSupertypes());
        // The cast requires the single superclass to be a JavaEEClass instance.
        if(superclasses.size() == 1) return (JavaEEClass) superclasses.iterator().next(); // just a normal single inheritance
        // Zero or several non-interface supertypes are only expected for stubs. With assertions
        // disabled, null is returned in that case.
        assert isStub();
        // when a class is a stub, it inherits implicitly from object (although object
        // is not one inheritance away...)
        return null;
    }
    
    public Set<ch.cydarel.scg.famix.core.entities.Class> directSuperinterfaces() {
        // the interfaces that are implemented directly by this class (not by one of its superclasses)
        return IS_INTERFACE.selectFrom(directSupertypes());
    }
    
    /**
     * A shared stateless filter that only asks each element isInterface(), so it also works on
     * plain Class stubs.
     */
    private static final CollectionFilter<ch.cydarel.scg.famix.core.entities.Class> IS_INTERFACE = new CollectionFilter<ch.cydarel.scg.famix.core.entities.Class>() {
        /** elems is JavaEEClass, eventually, but may be a stub, in which case it isn't */
        @Override
        public boolean matches(ch.cydarel.scg.famix.core.entities.Class elem) { return elem.isInterface(); }
    };
    
    /**
     * Builds a new set on every call. The cast requires every subclass to be a JavaEEClass;
     * duplicates collapse in the set.
     */
    public Set<JavaEEClass> getSubclasses() {
        Set<JavaEEClass> subclasses = new HashSet<JavaEEClass>();
        for(Inheritance subInh : this.getSubInheritances()) {
            subclasses.add((JavaEEClass) subInh.getSubclass());
        }
        return subclasses;
    }
    
    @Override
    public Set<Method> getMethods() {
        return super.getMethods();
    }
    
    /**
     * Identified only by its full name, so any entity named java.lang.Object counts.
     */
    public boolean isJavaLangObject() {
        return getFullName().equals("java.lang.Object");
    }
    
}
