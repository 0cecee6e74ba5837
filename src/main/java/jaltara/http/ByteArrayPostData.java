/*
 * Supplies a request body from a fixed byte array: getLength reports the array size and write
 * sends the whole array to the stream.
 */
package jaltara.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class ByteArrayPostData implements IPostData, Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] bytes;
	
	public ByteArrayPostData(byte[] bytes) {
		this.bytes = bytes;
	}
	
	@Override
	public long getLength() {
		return bytes.length;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		out.write(bytes);
	}
	
}
