package jaltara.invitesender;

import jaltara.http.HttpException;

/**
 * The base exception of the invite sender types, an HttpException whose constructors hand the
 * message and cause to it unchanged.
 */
public class InviteSenderException extends HttpException {
	private static final long serialVersionUID = 1L;

	public InviteSenderException(String message) {
		super(message);
	}

	public InviteSenderException(Throwable cause) {
		super(cause);
	}

	public InviteSenderException(String message, Throwable cause) {
		super(message, cause);
	}
}
