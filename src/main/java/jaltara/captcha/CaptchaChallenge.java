package jaltara.captcha;

import java.io.Serializable;

/**
 * Serializable challenge carried by CaptchaChallengeException and CaptchaService; it has no fields.
 */
public class CaptchaChallenge implements Serializable {
	private static final long serialVersionUID = 1L;

}
