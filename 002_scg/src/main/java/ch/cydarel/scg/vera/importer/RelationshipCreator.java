/*
 * Builds FAMIX relationship entities from resolved JDT bindings: inheritance links from a type to
 * its superclass and interfaces, invocations from a declaring method to a called method, and write
 * accesses from a called method to an attribute. Entities at both ends come from the shared
 * EntityFactory, which the constructor links back to this creator. When a binding cannot be
 * resolved, the entity is marked as a stub or a warning is logged, and no relationship is built.
 * The created objects are not returned here; each one records a Java element as its source.
 */
package ch.cydarel.scg.vera.importer;

import ch.cydarel.scg.famix.core.entities.Access;
import ch.cydarel.scg.famix.core.entities.Inheritance;
import ch.cydarel.scg.famix.core.entities.Invocation;
import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.core.entities.StructuralEntity;
import ch.cydarel.scg.famix.javaee.entities.JavaEEClass;
import ch.cydarel.scg.vera.Vera;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RelationshipCreator {
	private final EntityFactory entityFactory;

	RelationshipCreator(EntityFactory entityFactory) {
		this.entityFactory = entityFactory;
		// The factory gets a back-reference to this creator, so from construction on the two refer
		// to each other.
		this.entityFactory.setRelationshipCreator(this);
	}
	
	public void createSuperInheritancesFor(JavaEEClass clazz, ITypeBinding binding) {
		// Only classes get a superclass link. Every type, class or interface, gets one inheritance
		// for each interface it directly implements or extends.
		if (!clazz.isInterface()) 
			createClassInheritanceRelationship(clazz, binding.getSuperclass());
		
		for (ITypeBinding intfBinding : binding.getInterfaces()) 
			createInterfaceInheritanceRelationship(clazz, intfBinding);
	}
	
	private void createClassInheritanceRelationship(JavaEEClass clazz, ITypeBinding superBinding) {
		assert(!clazz.isInterface()) : clazz.getFullName();
		
		// java.lang.Object has no superclass, and JDT returns null for it. Without this early
		// return it would fall into the null branch below and be wrongly marked as a stub.
		if (clazz.isJavaLangObject()) 
			return;
		
		if (superBinding == null) { // unresolved superclass: mark as stub
			clazz.setStub(true);
			return;
		}
		
		assert(!superBinding.isInterface()) : superBinding.getName();
		createInheritanceObject(clazz, superBinding);
	}

	private void createInterfaceInheritanceRelationship(JavaEEClass classOrInterface, ITypeBinding intfBinding) {
		assert(intfBinding.isInterface()) : intfBinding.getName();
		createInheritanceObject(classOrInterface, intfBinding);
	}

	private void createInheritanceObject(JavaEEClass clazz, ITypeBinding superBinding) {
		// The super entity is resolved through the factory. The inheritance takes the subclass's
		// Java element as its source, not the supertype's.
		JavaEEClass superClass = entityFactory.classFor(superBinding);
		Inheritance inh = Inheritance.with(clazz, superClass);
		inh.setSource(IJavaElement.class, clazz.getSource(IJavaElement.class));
	}

	public void createMethodInvocationRelationship(MethodInvocation node,
			MethodDeclaration callerNode) {
		// The caller is the declaration that encloses the invocation. The asserts require it to
		// resolve and to belong to a class, not an interface.
		IMethodBinding callerBinding = callerNode.resolveBinding();
		IMethodBinding calleeBinding = node.resolveMethodBinding();
		
		assert callerBinding != null;
		assert callerBinding.getDeclaringClass().isClass();
		Method caller = entityFactory.methodFor(callerBinding);
		
		// The caller entity is obtained before this check so an unresolved callee can flag it as a
		// stub; in that case no invocation is recorded.
		if (calleeBinding == null) {
			caller.setStub(true);
			return;
		}
		Method callee = entityFactory.methodFor(calleeBinding);
		Invocation invocation = new Invocation();
		invocation.setSender(caller);
		invocation.addCandidate(callee);
		// The invocation's source is the caller method's Java element, not the invocation node
		// itself.
		invocation.setSource(IJavaElement.class, callerBinding.getJavaElement());
	}

	public void createAttributeAccessRelationship(MethodInvocation node,
			VariableDeclarationFragment attributeDeclaration) {
		IVariableBinding attributeBinding = attributeDeclaration.resolveBinding();
		IMethodBinding methodBinding = node.resolveMethodBinding();
		// The attribute is checked first, so when both bindings are null only the attribute
		// warning is logged.
		if (attributeBinding == null) {
			Vera.LOG.warning("Unresolvable attribute binding; variable in:\n" + node);
			return; 
		}
		else if (methodBinding == null) {
			Vera.LOG.warning("Unresolvable method binding; callee in:\n" + node);
			return; 
		}
		
		StructuralEntity variable = entityFactory.attributeFor(attributeBinding);
		Method accessor = entityFactory.methodFor(methodBinding);
		// The accessor is the invoked method, not the enclosing one, and the access is always
		// recorded as a write with that method's Java element as source.
		Access writeAccess = Access.with(accessor, variable);
		writeAccess.setIsWrite(true);
		writeAccess.setSource(IJavaElement.class, methodBinding.getJavaElement());
	}
}
