/*
 * Imports a Java project into a model repository by running every registered AST import visitor
 * over the parsed AST of each compilation unit in the project's non-archive package fragment
 * roots. Visitor configurations are grouped by their declared dependencies into sets, and the sets
 * run in the order the dependency collection returns. For each set, every file is parsed once and
 * handed to each visitor in that set, so a file is parsed once per set. Progress is counted in
 * units of one visitor applied to one file. Java model and core errors are logged and not
 * rethrown.
 */
package ch.cydarel.scg.vera.importer;

import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.extensions.ASTImporterConfiguration;
import ch.cydarel.scg.vera.extensions.VeraASTImportVisitor;
import ch.cydarel.scg.vera.extensions.VeraImporter;
import ch.cydarel.scg.vera.importer.dependencies.DependencyCollection;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class ASTImporter implements VeraImporter {
    
	/**
	 * One parser at JLS3 level, shared by every instance; createAST resets its settings, which is
	 * why parse sets them again before each use.
	 */
	private static final ASTParser PARSER = ASTParser.newParser(AST.JLS3);

    @Override
    public void doImport( IJavaProject project, IJavaModelRepository modelRepository, IProgressMonitor monitor ) {
    	try {
    		// Counted before any work so beginTask knows the total; a JavaModelException here
    		// skips the whole import and goes to the first catch.
    		int nof_javaFiles = countJavaFiles(project);
    		
    		// Replacing a null monitor lets the rest of the method call it without checks.
    		if(monitor == null) monitor = new NullProgressMonitor();
    		
    		try {
	    		final Set<ASTImporterConfiguration> astVisitorConfigs = Vera.collectAllASTImporters();
	    		// Each visitor runs once on every file, whichever set it is in.
	    		monitor.beginTask("pure Java", nof_javaFiles * astVisitorConfigs.size());
	    		
	        	// OperationCanceledException is unchecked, so it is not caught below and leaves
	        	// the method after the finally closes the monitor.
	        	if( monitor.isCanceled() ) throw new OperationCanceledException();
	    		// Each set holds visitors independent of each other; the sets run in dependency order
	    		for( Set<VeraASTImportVisitor> someIndependentVisitors : createExecutionOrder(astVisitorConfigs)) {
		    		// The file list is queried again for every set.
		    		for ( ICompilationUnit javaFile : allJavaFilesInSourceFoldersOf(project)) {
		    			if( monitor.isCanceled() ) throw new OperationCanceledException();
		    			
		    			final CompilationUnit javaFileAST = parse(javaFile);
		    			
		    			for( VeraASTImportVisitor astVisitor : someIndependentVisitors ) {
		    				astVisitor.doImport(modelRepository, javaFileAST);
		    			}
		        		// Adds one unit per visitor just run, so with sets of 2 and 1 visitors
		        		// over 10 files the work reaches 20 + 10 = 30, the total given to
		        		// beginTask when each visitor is in one set.
		        		monitor.worked(someIndependentVisitors.size());
		    		}
		    	}
	    		 	
	    		// Reporting import end
	    		Collection<ch.cydarel.scg.famix.core.entities.Class> entities = modelRepository.getAll(ch.cydarel.scg.famix.core.entities.Class.class);
	    		// Used only for the log line: all imported classes versus those passing the
	    		// project scope filter.
	    		Collection<ch.cydarel.scg.famix.core.entities.Class> projectEntities = modelRepository.getAll(ch.cydarel.scg.famix.core.entities.Class.class, Vera4Java.getProjectScopeFilter(project));
	    		Vera.LOG.info("Imported a model for project '"+project.getElementName()+"' ("+entities.size()+" classes, "+projectEntities.size()+" inside that project's scope).");
    		} finally {
    			// Runs on cancellation and on exceptions thrown inside, so the monitor is always
    			// closed.
    			monitor.done();
    		}
    		
    	} catch (JavaModelException e) {
    		// The method then returns normally, leaving the repository with whatever was imported
    		// before the failure.
    		Vera.LOG.severe("Error querying the project for java files: "+e.getMessage());
			e.printStackTrace();
		} catch (CoreException e) {
			Vera.LOG.severe("Error while importing: "+e.getMessage());
			e.printStackTrace();
		}
		
	}
    
    static Collection<IPackageFragment> allPackagesInSourceFoldersOf(
    		IJavaProject project) throws JavaModelException {

		final Collection<IPackageFragment> packages = new ArrayList<IPackageFragment>();
		// Archive roots are skipped; every other root's child package fragments are collected,
		// empty ones included.
		for (IPackageFragmentRoot sourceFolder : project.getAllPackageFragmentRoots()) {
			// ignore .jar files listed as source folders
			if (sourceFolder.isArchive())
				continue;

			for (final IJavaElement pack : sourceFolder.getChildren()) {
				// The cast holds because the children of a package fragment root are package
				// fragments.
				packages.add((IPackageFragment)pack);
			}
		}
		return packages;
	}
    
    
    static Collection<ICompilationUnit> allJavaFilesInSourceFoldersOf(
    		IJavaProject project) throws JavaModelException {

		final Collection<ICompilationUnit> javaFiles = new ArrayList<ICompilationUnit>();
		for (IPackageFragment pack : allPackagesInSourceFoldersOf(project)) {
			javaFiles.addAll(Arrays.asList(pack.
					getCompilationUnits()));
		}
		return javaFiles;
	}
    
    
    
    private Iterable<Set<VeraASTImportVisitor>> createExecutionOrder(Set<ASTImporterConfiguration> astVisitors) {
    	// Every visitor is added first so that those without dependencies still appear in the
    	// execution order.
    	DependencyCollection<VeraASTImportVisitor> importers = new DependencyCollection<VeraASTImportVisitor>();
    	
    	for (ASTImporterConfiguration config : astVisitors) {
			importers.add( config.getImporter() );
		}
    	
    	for (ASTImporterConfiguration config : astVisitors) {
			VeraASTImportVisitor current = config.getImporter();
			for (String afterID : config.getIDsOfImportersThatHaveToRunFirst()) {
				VeraASTImportVisitor after = findById(astVisitors, afterID);
				// Records that current needs after to run first; an unknown ID makes findById
				// throw an IllegalArgumentException that doImport does not catch.
				importers.addDependency( current, after);
			}
		}
    	
    	return importers.getExecutionOrder();
    }
    
    private VeraASTImportVisitor findById(Set<ASTImporterConfiguration> astVisitors, String id) {
		for (ASTImporterConfiguration config : astVisitors) {
			// Linear search returning the first match; each configuration's ID must be non-null,
			// as equals is called on it.
			if(config.getId().equals(id)) return config.getImporter();
		}
		throw new IllegalArgumentException("No importer found for ID '"+id+"'");
	}

	/**
	 * Walks the same packages as allJavaFilesInSourceFoldersOf but only sums their compilation
	 * unit counts.
	 */
	private static int countJavaFiles(IJavaProject project) throws JavaModelException {
		int nof_javaFiles = 0;
		for (IPackageFragment pack : allPackagesInSourceFoldersOf(project)) {
			nof_javaFiles += pack.getCompilationUnits().length;
		}
		return nof_javaFiles;
	}

    
	protected static CompilationUnit parse(ICompilationUnit javaFile) {
		PARSER.setSource(javaFile);
		// Bindings must be resolved because the visitors call resolveBinding on declarations.
		PARSER.setResolveBindings(true);
		return (CompilationUnit) PARSER.createAST(null);
	}



}
