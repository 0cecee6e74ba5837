/*
 * An HttpException subtype that passes a message, a cause, or both to its superclass constructors.
 */
package jaltara.http;

public class UnexpectedFormatException extends HttpException {

	private static final long serialVersionUID = 1L;
	
	public UnexpectedFormatException(String message) {
		super(message);
	}
	
	public UnexpectedFormatException(Throwable cause) {
		super(cause);
	}
	
	public UnexpectedFormatException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
