package ch.cydarel.scg.vera.validator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** A Map of Validator objects for different object types. */
public class ValidatorMap<S> {
	/**
	 * Values are stored as Object. put always pairs a type with a Validator of that same type,
	 * which is what makes the cast in get hold.
	 */
	private Map<Class<? extends S>, Object> elements = new HashMap<>();
	
	public <T extends S> void put(Class<T> type, Validator<T> validator) {
		elements.put(type, validator);
	}
	
	public <T extends S> boolean containsKey(Class<T> type) {
		return elements.containsKey(type);
	}
	
	/** Returns null if there is no validator for the given type. */
	@SuppressWarnings("unchecked")
	public <T extends S> Validator<T> get(Class<T> type) {
		return (Validator<T>) elements.get(type);
	}
	
	public Set<Class<? extends S>> typeSet() {
		// Live key view. Keys match by exact Class, so a subclass does not get its supertype's
		// validator.
		return elements.keySet();
	}
}
