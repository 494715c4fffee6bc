package ch.cydarel.scg.vera.extensions;

import ch.cydarel.scg.vera.model.IJavaModelRepository;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Base for contributed AST importers. One instance handles every file of an import, so any field
 * it sets survives from one doImport call to the next.
 */
public abstract class VeraASTImportVisitor extends ASTVisitor {

	
	/**
	 * Imports the AST into the model repository.
	 * 
	 * @param modelRepository
	 *            The model to import the parts of <b>javaFileAST</b> into.
	 * @param javaFileAST
	 *            The AST to import
	 */
	public void doImport(IJavaModelRepository modelRepository, CompilationUnit javaFileAST) {
		// The model is set before accept because the visit methods write into it while traversing.
		setWorkingModel(modelRepository);
		javaFileAST.accept(this);
	}
	
	/**
	 * This method is called prior to the visiting of the AST with the
	 * {@linkplain #doImport(IJavaModelRepository, CompilationUnit)} method.
	 * 
	 * @param modelRepository
	 *            The model-repository that has to be filled by this instance
	 */
	public abstract void setWorkingModel(IJavaModelRepository modelRepository);

}
