/*
 * Checked exception that carries only a caller-supplied message.
 */
package proj.exception;

public class NotEnoughSpaceException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotEnoughSpaceException(String msg) {
		super(msg);
	}
}
