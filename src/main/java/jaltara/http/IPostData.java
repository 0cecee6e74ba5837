/*
 * A request body that reports its byte length and writes itself to a stream.
 */
package jaltara.http;

import java.io.IOException;
import java.io.OutputStream;

public interface IPostData {
	void write(OutputStream out) throws IOException;
	long getLength();
}
