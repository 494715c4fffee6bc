package ch.cydarel.scg.vera.importer.dependencies;

/**
 * The item <code>from</code> depends on <code>to</code>: <code>to</code> runs first. Equal when both
 * ends are equal.
 */
class Dependency<T> {
	final T from;
	final T to;

	Dependency(T from, T to) {
		this.from = from;
		this.to = to;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Dependency)) return false;
		Dependency<?> that = (Dependency<?>) other;
		return from.equals(that.from) && to.equals(that.to);
	}

	@Override
	public int hashCode() {
		return 31 * from.hashCode() + to.hashCode();
	}
}
