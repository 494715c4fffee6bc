/*
 * Renders a model repository as text. It starts with a header naming the project, then lists
 * packages, their classes and those classes' methods, each sorted by name, one per line. Each line
 * is prefixed with p, c or m and indented by depth. Output is accumulated in fields that are reset
 * on each print, so one instance must not serve concurrent calls.
 */
package ch.cydarel.scg.vera.model;

import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.core.entities.NamedEntity;

import java.util.Collection;

public class JavaModelPrettyPrinter {

	/**
	 * The output is built up by string concatenation across the recursive printInternal calls.
	 */
	private String state;
	private String indentation;

	public JavaModelPrettyPrinter() {
	}

	public String print(IJavaModelRepository repo) {
		reset();
		printInternal(repo);		
		return state;
	}

	private void printInternal(IJavaModelRepository repo) {
		state += String.format("Model of project '%s':", repo.getProjectName());
		Collection<ch.cydarel.scg.famix.core.entities.Package> packages = 
				repo.getAllExact(ch.cydarel.scg.famix.core.entities.Package.class);
			for (ch.cydarel.scg.famix.core.entities.Package pack : NamedEntity.sortedByName(packages)) 
				printInternal(pack);
	}

	private void printInternal(ch.cydarel.scg.famix.core.entities.Package pack) {
		// Package "a" holding class "B" with method "m" prints as "p  a", "c   B", "m    m",
		// indented by two, three and four spaces.
		state += String.format("\np%s%s", indentation, pack.getName());
		for (ch.cydarel.scg.famix.core.entities.Class clazz : NamedEntity.sortedByName(pack.getTypes())) {
			moreIndentation();
			printInternal(clazz);
			lessIndentation();
		}
	}

	private void printInternal(ch.cydarel.scg.famix.core.entities.Class clazz) {
		state += String.format("\nc%s%s", indentation, clazz.getName());
		for (Method meth : NamedEntity.sortedByName(clazz.getMethods())) {
			moreIndentation();
			printInternal(meth);
			lessIndentation();
		}
	}

	private void printInternal(Method method) {
		state += String.format("\nm%s%s", indentation, method.getName());
	}

	private void reset() {
		state = "";
		indentation = "  ";
	}
	
	private void moreIndentation() {
		// Calls must be paired with lessIndentation around each nested print so siblings share the
		// same depth.
		indentation += " ";
	}

	private void lessIndentation() {
		// Drops one leading space, undoing exactly one moreIndentation.
		indentation = indentation.substring(1);
		
	}

}
