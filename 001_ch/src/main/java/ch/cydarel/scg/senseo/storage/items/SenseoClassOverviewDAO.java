package ch.cydarel.scg.senseo.storage.items;

/**
 * The SenseoOverviewDAO for a class item that is used in a collaboration item.
 * 
 */
public class SenseoClassOverviewDAO extends SenseoOverViewDAO {

	/**
	 * The collaborating class.
	 */
	private SenseoClass senseoClass;

	/**
	 * Creates a new SenseoClassOverViewDAO for the given senseoClass and count.
	 * 
	 * @param senseoClass
	 *            the SenseoClass that the DAO should represent
	 * @param count
	 *            the count of how often this class is involved in a collaborate
	 */
	public SenseoClassOverviewDAO(SenseoClass senseoClass, int count) {
		// The count starts here, and the aggregating loops in SenseoClass raise it through
		// addCount.
		super(count);
		this.setSenseoClass(senseoClass);
	}

	/**
	 * Sets the senseoClass of this SenseoClassOverviewDAO
	 * 
	 * @param senseoClass
	 *            the senseoClass that the DAO should represent
	 */
	private void setSenseoClass(SenseoClass senseoClass) {
		this.senseoClass = senseoClass;
	}

	/**
	 * @return the SenseoClass of this SenseoClassOverviewDAO
	 */
	public SenseoClass getClassObj() {
		return this.senseoClass;
	}

	/**
	 * @return the class signature used as the label of this item
	 */
	public String getText() {
		// The label uses the full signature with package, unlike the short name shown in hovers.
		return this.senseoClass.getClassSignature();
	}

}
