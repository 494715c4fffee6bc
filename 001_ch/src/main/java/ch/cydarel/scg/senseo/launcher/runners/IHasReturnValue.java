package ch.cydarel.scg.senseo.launcher.runners;

/**
 * The owner of socket readers; a reader sets -1 when its stream has ended.
 */
public interface IHasReturnValue {

	public void setRetVal(int i);
}
