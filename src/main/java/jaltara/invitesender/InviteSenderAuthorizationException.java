package jaltara.invitesender;

/**
 * A subclass of InviteSenderException for authorization failures; its three constructors pass a
 * message, a cause or both straight to the parent.
 */
public class InviteSenderAuthorizationException extends InviteSenderException {
	private static final long serialVersionUID = 1L;

	public InviteSenderAuthorizationException(String message) {
		super(message);
	}

	public InviteSenderAuthorizationException(Throwable cause) {
		super(cause);
	}

	public InviteSenderAuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
