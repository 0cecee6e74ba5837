package jaltara.captcha;

import java.io.File;
import java.io.IOException;

import jaltara.tools.FileTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each image gets a random name inside filePath and is served under uriPath.
 */
public class FileCaptchaStorage implements CaptchaStorage {
	private static final Log log = LogFactory.getLog(FileCaptchaStorage.class);
	private String filePath;
	private String uriPath;
	private boolean housekeep;

	/**
	 * Constructor.
	 * 
	 * @param filePath
	 *            The absolute folder path where the captcha image will be saved.
	 * @param uriPath
	 *            The relative path from the server root which when queried will
	 *            fetch the captcha images
	 * @param housekeep
	 *            Set to <code>false</code> to disable deletion of old images.
	 */
	public FileCaptchaStorage(String filePath, String uriPath, boolean housekeep) {
		this.filePath = filePath;
		this.uriPath = uriPath;
		this.housekeep = housekeep;
	}

	@Override
	public String saveCaptcha(byte[] image, String extension) throws IOException {
		// clear old files
		housekeep();

		// With extension "png" and uriPath "/captcha", the result is "/captcha/" plus the random
		// name ending in ".png".
		String randname = FileTools.generateRandomFileName()+"."+extension;
		File folder = new File(filePath);
		// Housekeeping runs first, so on the very first save it finds no folder, only warns, and
		// the folder is created here.
		if (!folder.exists()) {
			folder.mkdirs();
			log.info("Creating captcha folder " + folder.getAbsolutePath());
		}
		File f = new File(folder, randname);
		log.debug("Creating captcha file " + f.getAbsolutePath());
		FileTools.writeBinaryFile(f, image);
		return uriPath + "/" + randname;
	}

	/**
	 * Delete images older than 30 minutes
	 */
	private void housekeep() {
		if (filePath == null) {
			log.warn("Cannot find captcha folder " + filePath);
			return;
		}
		File folder = new File(filePath);
		if (!folder.exists()) {
			log.warn("Cannot find captcha folder " + filePath);
			return;
		}
		// 30 minutes is 1,800,000 ms before now; only files strictly older are candidates.
		long oldest = System.currentTimeMillis() - 30*60 * 1000L;
		File[] fa = folder.listFiles();
		for (int i = 0; i < fa.length; i++) {
			File f = fa[i];
			if (f.isFile() && (f.lastModified() < oldest)) {
				log.debug("Housekeeper deleting " + f.getAbsolutePath());
				// With housekeep false, candidates are still logged but never deleted.
				if (housekeep)
					f.delete();
			}
		}
	}
}
