/*
 * Signals that captcha input is needed from the user, optionally carrying the CaptchaChallenge so
 * a caller can collect the answer.
 */
package jaltara.captcha;

import jaltara.http.UserInputRequiredException;

public class CaptchaChallengeException extends UserInputRequiredException {
	private static final long serialVersionUID = 1L;

	private CaptchaChallenge challenge;
	
	/**
	 * Without a challenge, getChallenge returns null, so callers must check.
	 */
	public CaptchaChallengeException() {
		super("Captcha challenge required");
		this.challenge = null;
	}

	public CaptchaChallengeException(CaptchaChallenge challenge) {
		super("Captcha challenge required");
		this.challenge = challenge;
	}

	public CaptchaChallengeException(CaptchaChallenge challenge, String message) {
		super(message);
		this.challenge = challenge;
	}
	
	public CaptchaChallenge getChallenge() {
		return challenge;
	}
}
