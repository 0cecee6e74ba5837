/*
 * Picks the CaptchaStorage: a per-thread binding overrides the shared default.
 */
package jaltara.captcha;

public class CaptchaConfig {
	private static ThreadLocal<CaptchaStorage> tlstorage = new ThreadLocal<CaptchaStorage>();
	private static CaptchaStorage storage;
	/**
	 * Returns the prior binding for later restore; binding null reverts this thread to the
	 * default.
	 */
	public static CaptchaStorage bindStorage(CaptchaStorage storage) {
		CaptchaStorage old = tlstorage.get();
		tlstorage.set(storage);
		return old;
	}
	public static CaptchaStorage getStorage() {
		CaptchaStorage old = tlstorage.get();
		return (old!=null) ? old : CaptchaConfig.storage;
	}
	public static void setDefaultStorage(CaptchaStorage storage) {
		CaptchaConfig.storage = storage;
	}
}
