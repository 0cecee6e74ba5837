package jaltara.invitesender;

/**
 * A subclass of InviteSenderException for authentication failures; its three constructors pass a
 * message, a cause or both to the parent.
 */
public class InviteSenderAuthenticationException extends InviteSenderException {
	private static final long serialVersionUID = 1L;

	public InviteSenderAuthenticationException(String message) {
		super(message);
	}

	public InviteSenderAuthenticationException(Throwable cause) {
		super(cause);
	}

	public InviteSenderAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
