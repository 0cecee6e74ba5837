/*
 * A subclass of InviteSenderException for cases that need verification; its constructors pass a
 * message, a cause or both to the parent.
 */
package jaltara.invitesender;

public class VerificationRequiredException extends InviteSenderException {
	private static final long serialVersionUID = 1L;

	public VerificationRequiredException(String message) {
		super(message);
	}

	public VerificationRequiredException(Throwable cause) {
		super(cause);
	}

	public VerificationRequiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
