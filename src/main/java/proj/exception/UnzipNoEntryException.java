package proj.exception;

/**
 * signals that a zip file has no entry to unzip
 *
 */
public class UnzipNoEntryException extends Exception{
	private static final long serialVersionUID = 1L;
}
