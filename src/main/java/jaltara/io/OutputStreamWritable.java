package jaltara.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Something that can write its bytes to a stream.
 */
public interface OutputStreamWritable {
	public void write(OutputStream os) throws IOException;
}
