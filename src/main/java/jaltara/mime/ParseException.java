package jaltara.mime;

/**
 * Thrown when a header value does not follow the MIME syntax.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
