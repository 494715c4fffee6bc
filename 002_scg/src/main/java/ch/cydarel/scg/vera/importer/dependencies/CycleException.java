/*
 * Thrown when adding a dependency would close a cycle; the message does not name the dependency.
 */
package ch.cydarel.scg.vera.importer.dependencies;

class CycleException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	CycleException(Dependency<?> dependency) {
		super("Adding this dependency would introduce a circular dependency.");
	}
}
