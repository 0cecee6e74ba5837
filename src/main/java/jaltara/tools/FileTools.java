package jaltara.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class FileTools {

	/**
	 * A new name of letters and digits on each call.
	 */
	public static String generateRandomFileName() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static void writeBinaryFile(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
