package ch.cydarel.scg.senseo.storage.items;

/**
 * One row of the overview view's callers and callees tables: a label and a count.
 */
public interface ISenseoOverViewDAO {

	public String getText();

	public int getCount();

	public void addCount(int count);
}
