package ch.cydarel.scg.vera.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter class in Smalltalk's style
 * 
 * @param <E> the class of entities to filter
 */
public abstract class CollectionFilter<E> {
	
	/**
	 * The main method of this filter
	 * @param element the element to check
	 * @return {@code true} iff the element should pass a check
	 */
	public abstract boolean matches(E element);

	/**
	 * Returns a new list that keeps the input's order and duplicates.
	 */
	public Collection<E> selectFrom(Collection<E> elements) {
		ArrayList<E> matching = new ArrayList<E>();
		for (E e : elements)
			if (matches(e))
				matching.add(e);
		return matching;
	}
	/**
	 * Chosen by the argument's static type; returns a new HashSet.
	 */
	public Set<E> selectFrom(Set<E> elements) {
		return new HashSet<E>(selectFrom((Collection<E>)(elements)));
	}

	/**
	 * Complement of selectFrom: keeps the elements that do not match.
	 */
	public Collection<E> rejectFrom(Collection<E> elements) {
		ArrayList<E> notMatching = new ArrayList<E>();
		for (E e : elements)
			if (!matches(e))
				notMatching.add(e);
		return notMatching;
	}
	public Set<E> rejectFrom(Set<E> elements) {
		return new HashSet<E>(rejectFrom((Collection<E>)(elements)));
	}

	/**
	 * Short-circuits: the other filter is not asked once this one rejects.
	 */
	public CollectionFilter<E> and(final CollectionFilter<? super E> other) {
		return new CollectionFilter<E>() {
			@Override
			public boolean matches(E entity) {
				// Accepts a filter of any supertype of E, so one filter can serve several entity
				// classes.
				if (CollectionFilter.this.matches(entity)
						&& other.matches(entity)) 
					return true;
				return false;
			}
		};
	}

}
