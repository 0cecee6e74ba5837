package jaltara.captcha;

import java.io.IOException;

import jaltara.http.HttpException;

/**
 * Both methods may throw CaptchaChallengeException, so resuming can itself start another round of
 * user input.
 */
public interface CaptchaService {
	/**
	 * Try to verify the challenge.
	 * @param challenge The Captcha challenge instance
	 * @return A boolean indicating whether a request should be retried
	 * @throws CaptchaChallengeException If there are input variables to collect from the user
	 */
	public boolean verifyCaptcha(CaptchaChallenge challenge) throws CaptchaChallengeException, HttpException, IOException;
	/**
	 * Called when a Captcha exception was resumed by its owner.
	 * @param challenge The Captcha challenge instance
	 */
	public boolean resumeFromCaptcha(CaptchaChallenge challenge) throws CaptchaChallengeException, HttpException, IOException;
}
