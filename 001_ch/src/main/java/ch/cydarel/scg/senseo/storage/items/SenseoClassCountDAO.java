package ch.cydarel.scg.senseo.storage.items;

import ch.cydarel.scg.senseo.enrichments.hover.IHoverPrintable;

import java.net.URISyntaxException;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.internal.ui.viewsupport.JavaElementLinks;

/**
 * A class that represents one type (and count) in a configuration of a method.
 * 
 */
public class SenseoClassCountDAO implements IHoverPrintable {

	/**
	 * Class type (just the class name).
	 */
	private SenseoClass type;

	/**
	 * Count of how many times this class occurred with the represented method.
	 */
	private int count;

	/**
	 * Total count.
	 */
	private int total;

	/**
	 * Creates a new instance of this SenseoClassCountDAO.
	 * 
	 * @param type
	 *            the {@link SenseoClass} instance to count
	 * @param count
	 *            the absolute count of the type
	 */
	public SenseoClassCountDAO(SenseoClass type, int count) {
		this.setType(type);
		this.setCount(count);
	}

	/**
	 * @param type
	 *            set the type of this class (can be e.g. {@link String},
	 *            {@link Integer}).
	 */
	private void setType(SenseoClass type) {
		this.type = type;
	}

	/**
	 * @return the type of this instance.
	 */
	public SenseoClass getType() {
		return this.type;
	}

	/**
	 * @param count
	 *            set the absolute count.
	 */
	private void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return the absolute count of this class.
	 */
	public int getCount() {
		return this.count;
	}

	/**
	 * Add a count to the current count (the same as a += b).
	 * 
	 * @param count
	 *            the value to add
	 */
	public void addCount(int count) {
		// Plain int addition, which wraps past Integer.MAX_VALUE.
		this.count += count;
	}

	/**
	 * @return the key of this object
	 */
	public String getKey() {
		// Keys come from the type, so equals and hashCode ignore the count. Two counts for the
		// same class are equal.
		return this.getType().getKey();
	}

	/**
	 * Returns the hashCode
	 * 
	 * @return the hash code of the key
	 */
	public int hashCode() {
		return this.getKey().hashCode();
	}

	/**
	 * Two SenseoClassCountDAO objects are equal, if their keys are equal.
	 * 
	 * @param anObject
	 *            the object whose equality will be tested
	 * @return true if the two objects are equal the objects are not equal
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object anObject) {
		if (anObject instanceof SenseoClassCountDAO) {
			return this.getKey().equals(((SenseoClassCountDAO) anObject).getKey());
		} else {
			return false;
		}
	}

	/**
	 * Method to print the ClassCountDAO in a hover list.
	 * 
	 * @param member
	 *            the member the link is created for
	 */
	@Override
	public String printForHover(IMember member) {
		// The visible label is the short name without package or outer class.
		return "<a href='" + this.createURI(member) + "'>" + this.getType().getShortName() + "</a>";
	}

	/**
	 * Method to create a URI for a member.
	 * 
	 * @param member
	 *            the member to create the URI for
	 * @return the URI as string
	 */
	private String createURI(IMember member) {
		try {
			// On URISyntaxException this returns null. The hover link then holds the text "null",
			// because string concatenation prints null that way.
			return JavaElementLinks.createURI("eclipse-javadoc", member, this.getType().getClassname(),
					null, null);
		} catch (URISyntaxException e) {
			// do nothing
		}
		return null;
	}

	/**
	 * Set the absolute count value.
	 * 
	 * @param total
	 *            absolute count value
	 */
	public void setTotal(int total) {
		this.total = total;
	}

}
