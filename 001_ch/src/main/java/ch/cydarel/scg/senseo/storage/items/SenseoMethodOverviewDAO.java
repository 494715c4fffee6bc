/*
 * Overview entry pairing one SenseoMethod with a count held by SenseoOverViewDAO; its display text
 * is the method's full signature including its class.
 */
package ch.cydarel.scg.senseo.storage.items;

/**
 * Method overview Data Access Object
 */
public class SenseoMethodOverviewDAO extends SenseoOverViewDAO implements
		ISenseoOverViewDAO {

	private SenseoMethod method;

	public SenseoMethodOverviewDAO(SenseoMethod method, int count) {
		super(count);
		this.setMethod(method);
	}

	private void setMethod(SenseoMethod method) {
		this.method = method;
	}

	public SenseoMethod getMethod() {
		return method;
	}

	@Override
	public String getText() {
		return this.method.getFullSignatureWithClass();
	}
}
