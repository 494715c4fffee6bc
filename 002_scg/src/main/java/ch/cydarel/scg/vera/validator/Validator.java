package ch.cydarel.scg.vera.validator;

import java.util.LinkedList;
import java.util.List;

/**
 * A Validator object represents a component which checks whether an object of
 * type <code>T</code> adheres to a set of constraints.
 */
public abstract class Validator<T> {
	/** The list of constraints which have been violated. */
	private LinkedList<Violation> violations = new LinkedList<>();

	/**
	 * a)	Empties the list of Violations
	 * b)	Validates the object. If there are constraints violations, they get
	 * 		added to the list of Violations.
	 * c)	Returns 'true' if no contraint violations occurred, 'false' otherwise
	 * @param subject	The object to validate.
	 * @return Are there any <code>Violations</code>?
	 */
	public boolean isValid(T subject) {
		// Clearing first keeps violations of an earlier subject out of this result.
		violations.clear();
		validate(subject);
		return violations.isEmpty();
	}

	/**
	 * @return The <code>Violations</code> of the last call to
	 * <code>isValid</code>.
	 */
	public List<Violation> getViolations() {
		// Returns the live list, so the next isValid call also empties what callers already hold.
		return violations;
	}
	
	/** The concrete validation algorithm. */
	protected abstract void validate(T subject);

	protected void addViolation(String message) {
		violations.add(new Violation(message));
	}
	
	protected void addViolationsOf(Validator<?> other) {
		// Copies the other validator's current violations. Call this after its isValid and before
		// its next one.
		violations.addAll(other.getViolations());
	}
}
