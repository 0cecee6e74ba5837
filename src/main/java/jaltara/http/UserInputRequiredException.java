/*
 * An HttpException subtype whose no-argument constructor supplies the message 'User input is
 * required'.
 */
package jaltara.http;

public class UserInputRequiredException extends HttpException {

	private static final long serialVersionUID = 1L;
	
	public UserInputRequiredException() {
		super("User input is required");
	}	

	public UserInputRequiredException(String message) {
		super(message);
	}
}
