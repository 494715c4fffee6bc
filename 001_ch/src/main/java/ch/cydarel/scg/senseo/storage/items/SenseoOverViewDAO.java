package ch.cydarel.scg.senseo.storage.items;

/**
 * Keeps the count of an overview row; subclasses give the label.
 */
public abstract class SenseoOverViewDAO implements ISenseoOverViewDAO {

	private int count;

	public SenseoOverViewDAO(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void addCount(int count) {
		this.count += count;
	}
}
