package ch.cydarel.scg.vera.validator;

/** A constraint a validated object does not meet. */
public class Violation {
	private final String message;

	public Violation(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
