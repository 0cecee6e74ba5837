package jaltara.captcha;

import java.io.IOException;

/**
 * Callers only get back the URI string, never a file location.
 */
public interface CaptchaStorage {
	/**
	 * Save the captcha image
	 * 
	 * @param image
	 *            The file content
	 * @param extension
	 *            The file extension
	 * @return Return the URI where this captcha image is available
	 */
	public String saveCaptcha(byte[] image, String extension)
			throws IOException;
}
