package ch.cydarel.scg.famix.core.entities;

import ch.cydarel.scg.famix.core.interfaces.ISourcedEntity;

/**
 * Root of the model entities. Equality is identity: overloaded methods share their names.
 */
public class SourcedEntity implements ISourcedEntity {

	private String guid;
	private java.lang.Class<?> sourceKind = null;
	private Object source = null;

	protected SourcedEntity() { /* for Fame */ }

	public SourcedEntity(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	/**
	 * @return the source stored under the given kind, or null
	 */
	public <T> T getSource(java.lang.Class<T> kind) {
		return kind.equals(sourceKind) ? kind.cast(source) : null;
	}

	public <T> void setSource(java.lang.Class<T> kind, T source) {
		this.sourceKind = kind;
		this.source = source;
	}

	/**
	 * @return the source element, whatever its kind; null if none is known
	 */
	public Object getSourceAnchor() {
		return source;
	}
}
