/*
 * Tests FileCaptchaStorage, which writes an image under a folder, returns its URI and can delete
 * older images, and CaptchaConfig, where a storage bound to a thread hides the default storage for
 * that thread only.
 */
package jaltara.captcha;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jaltara.tools.FileTools;

public class CaptchaStorageTest {
	@TempDir
	File tmp;

	private static byte[] read(File f) throws IOException {
		byte[] b = new byte[(int) f.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			in.readFully(b);
		} finally {
			in.close();
		}
		return b;
	}

	private File oldFile(File folder, String name) throws IOException {
		File f = new File(folder, name);
		FileTools.writeBinaryFile(f, new byte[] { 1 });
		// 31 minutes old
		assertTrue(f.setLastModified(System.currentTimeMillis() - 31 * 60 * 1000L));
		return f;
	}

	@Test
	public void savesImageInFolderAndGivesItsUri() throws IOException {
		// The folder does not exist yet; saving is expected to create it.
		File folder = new File(tmp, "new/captcha");
		byte[] image = { 'P', 'N', 'G', 0, -1 };
		String uri = new FileCaptchaStorage(folder.getPath(), "/img/captcha", true).saveCaptcha(image, "png");
		// The URI is the prefix, a generated name and the extension; what follows the prefix is
		// the file name inside the folder.
		assertTrue(uri.startsWith("/img/captcha/") && uri.endsWith(".png"), uri);
		File saved = new File(folder, uri.substring("/img/captcha/".length()));
		assertArrayEquals(image, read(saved));
	}

	@Test
	public void housekeepingDeletesOnlyOldImages() throws IOException {
		File old = oldFile(tmp, "old.png");
		File fresh = new File(tmp, "fresh.png");
		FileTools.writeBinaryFile(fresh, new byte[] { 2 });
		new FileCaptchaStorage(tmp.getPath(), "/c", true).saveCaptcha(new byte[] { 3 }, "gif");
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		// Left are fresh.png and the new gif.
		assertEquals(2, tmp.list().length);

		// turned off, old images stay
		File kept = oldFile(tmp, "kept.png");
		new FileCaptchaStorage(tmp.getPath(), "/c", false).saveCaptcha(new byte[] { 4 }, "gif");
		assertTrue(kept.exists());
	}

	@Test
	public void threadStorageOverridesDefault() throws Exception {
		final CaptchaStorage def = new FileCaptchaStorage(tmp.getPath(), "/d", false);
		CaptchaStorage mine = new FileCaptchaStorage(tmp.getPath(), "/m", false);
		CaptchaConfig.setDefaultStorage(def);
		try {
			// bindStorage returns the storage bound before, here none.
			assertNull(CaptchaConfig.bindStorage(mine));
			assertSame(mine, CaptchaConfig.getStorage());
			// another thread sees the default
			final CaptchaStorage[] seen = new CaptchaStorage[1];
			Thread t = new Thread(new Runnable() {
				public void run() {
					seen[0] = CaptchaConfig.getStorage();
				}
			});
			t.start();
			t.join();
			assertSame(def, seen[0]);
			// unbinding falls back to the default
			assertSame(mine, CaptchaConfig.bindStorage(null));
			assertSame(def, CaptchaConfig.getStorage());
		} finally {
			// Static state: without this reset the binding and default would leak into other tests
			// on this thread.
			CaptchaConfig.bindStorage(null);
			CaptchaConfig.setDefaultStorage(null);
		}
	}
}
