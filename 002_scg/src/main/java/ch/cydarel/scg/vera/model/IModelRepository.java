/*
 * Declares key lookup, class-typed retrieval with optional filters, and MSE export over a keyed
 * entity store.
 */
package ch.cydarel.scg.vera.model;

import java.util.Collection;

/**
 * <p>An in-memory collection of model entities of type {@code S}, indexed by 
 * keys of type {@code K}.
 */
public interface IModelRepository<K, S> {


	boolean contains(K key);
	boolean containsAny(Class<? extends S> entityClazz);
	boolean containsAnyExact(Class<? extends S> entityClazz);

	void add(K key, S value);

	S get(K key);
	<E extends S> E get(Class<? extends E> entityClass, K key) throws ClassCastException;
	<E extends S> E getExact(Class<? extends E> entityClass, K key) throws ClassCastException;

	Collection<S> getAll();
	<E extends S > Collection<E> getAll(Class<E> entityClass);
	<E extends S > Collection<E> getAllExact(Class<E> entityClass);
	
	<E extends S> Collection<E> getAll(Class<E> clazz, CollectionFilter<? super E> filter);
	<E extends S> Collection<E> getAllExact(Class<E> clazz, CollectionFilter<? super E> filter);

	/**
	 * Export either appends to a caller-supplied Appendable or returns the text as a string.
	 */
	void exportMSE(Appendable out);
	String exportMSE();

}
