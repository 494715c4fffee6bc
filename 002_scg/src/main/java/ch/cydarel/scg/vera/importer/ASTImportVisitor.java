package ch.cydarel.scg.vera.importer;

import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.extensions.VeraASTImportVisitor;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * Visits a java file's AST and extracts entities and relations to create a java model.
 */
public class ASTImportVisitor extends VeraASTImportVisitor {

	/** Model to store relations in */
	private IJavaModelRepository repo;

	/** Used to create entities */
	private EntityFactory entityFactory;

	/** Used to create relationships */
	private RelationshipCreator relationshipCreator;

	
	/**
	 * This runs before every file, so each file gets a fresh EntityFactory and
	 * RelationshipCreator; whatever they hold lasts for one file only.
	 */
	@Override
	public void setWorkingModel(IJavaModelRepository modelRepository) {
		if(modelRepository == null) throw new IllegalArgumentException("modelRepository must not be null");
		repo = modelRepository;
		entityFactory = new EntityFactory(repo);
		relationshipCreator = new RelationshipCreator(entityFactory);
	}

	/************************************** ASTVISITOR IMPLEMENTATION **************************************/

	private ITypeBinding java_lang_Object;
	
	@Override
	public boolean visit(TypeDeclaration node) {
		// Resolved from the first type declaration's AST and then kept across later files and
		// visits.
		if (java_lang_Object == null) {
			java_lang_Object = node.getAST().resolveWellKnownType("java.lang.Object");
		}
		
		ITypeBinding typeBinding = node.resolveBinding();
		// The parser resolves bindings, so null here means resolution failed for this type.
		assert(typeBinding != null);
		entityFactory.classFor(typeBinding);
		return true;
	}
	
	
	@Override
	public boolean visit(EnumDeclaration node) {
		if (java_lang_Object == null) {
			java_lang_Object = node.getAST().resolveWellKnownType("java.lang.Object");
		}
		
		ITypeBinding typeBinding = node.resolveBinding();
		assert(typeBinding != null);
		entityFactory.classFor(typeBinding);
		return true;
	}

	@Override
	public boolean visit(VariableDeclarationStatement node) {
		return true;
	}

	@Override
	public boolean visit(FieldDeclaration node) {
		// The declaring type is taken from the enclosing declaration node, which for fields is a
		// type, an enum, an annotation type or an anonymous class.
		ASTNode parent = node.getParent();

		ITypeBinding declaringClassBinding = null;
		switch (parent.getNodeType()) {
		/*
		 * Attribute could have the same name as other attributes,
		 * however, their binding is defined by the declaration
		 */
		case ASTNode.TYPE_DECLARATION:
		case ASTNode.ENUM_DECLARATION:
		case ASTNode.ANNOTATION_TYPE_DECLARATION:
			AbstractTypeDeclaration abstractTypeDeclaration = ((AbstractTypeDeclaration) parent);
			declaringClassBinding = abstractTypeDeclaration.resolveBinding();
			break;

		case ASTNode.ANONYMOUS_CLASS_DECLARATION:
			AnonymousClassDeclaration declaration = ((AnonymousClassDeclaration) parent);
			declaringClassBinding = declaration.resolveBinding();
			break;

		default:
			assert(false);
		}
		
		assert(declaringClassBinding != null);
		entityFactory.importAttributes(node, declaringClassBinding);
		return true;
	}

	@Override
	public boolean visit(MethodDeclaration node) {
		IMethodBinding methodBinding = node.resolveBinding();
		// Returning false skips the body, so parameters and invocations inside an unresolved
		// method are never imported.
		if(methodBinding == null) {
			Vera.LOG.fine("Unresolvable method binding (in its own declaration!):\n"+node);
			return false;
		}
		assert(methodBinding.getDeclaringClass() != null);
		entityFactory.methodFor(methodBinding);
		return true;
	}
	
	@Override
	public boolean visit(SingleVariableDeclaration node) {
		ASTNode parent = node.getParent();
		// Only method parameters become entities. Catch and for-each variables are ignored, but
		// their children are still visited.
		if(parent instanceof MethodDeclaration) {
			IVariableBinding binding = node.resolveBinding();
			if(binding == null) {
				Vera.LOG.fine(
						"Unresolvable variable binding for parameter "+node.getName()+":\n"+node.getParent());
				return false;
			}
			assert(binding.getDeclaringMethod() != null);
			entityFactory.parameterFor(binding);
		}
		return true;
	}
	
	
	@Override
	public boolean visit(MethodInvocation node) {
		Expression receiver = node.getExpression();

		if(receiver != null) {
			switch(receiver.getNodeType()) {
			case ASTNode.TYPE_LITERAL:
				
				break;
			case ASTNode.SIMPLE_NAME:
				
				break;
			}
		}
		
		// Each invocation is attributed to its nearest enclosing method or field initializer.
		visitRec(node, node.getParent());
		return true;
	}
	
	/**
	 * Climbs the parents until it reaches a method, an initializer block, an enum constant or a
	 * field's fragment. The assert guards against running past the root.
	 */
	private void visitRec( MethodInvocation node, ASTNode ancestor) {
		assert(ancestor != null);
		
		switch (ancestor.getNodeType()) {
		case ASTNode.INITIALIZER:
		case ASTNode.ENUM_CONSTANT_DECLARATION:
			/**
			 * The method is called inside an initializer block or an enum constant's arguments,
			 * outside of any method
			 */
			return;
		case ASTNode.METHOD_DECLARATION:
			relationshipCreator.createMethodInvocationRelationship(node,
					(MethodDeclaration) ancestor);
			break;
			
		case ASTNode.VARIABLE_DECLARATION_FRAGMENT:
			/**
			 * This may happen when a class attribute is initialized with a static method (like Collections.newEmptySet)
			 */
			if (((VariableDeclarationFragment) ancestor).
					getParent().getNodeType() == ASTNode.FIELD_DECLARATION) {
				relationshipCreator.createAttributeAccessRelationship(node,
						(VariableDeclarationFragment) ancestor);
				return;
			}
			
		// Fragments of local variables fall through to here and keep climbing toward their method.
		default:
			visitRec( node, ancestor.getParent());
		}
	}
}
