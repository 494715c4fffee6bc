/*
 * Checked exception that carries only the message passed to its constructor.
 */
package ch.cydarel.scg.senseo.storage.items;

public class WrongPackageNameException extends Exception {

	private static final long serialVersionUID = -4665357062779890308L;

	public WrongPackageNameException(String msg) {
		super(msg);
	}

}
