/*
 * Encodes a string as UTF-8 once, at construction, and serves those bytes as a request body;
 * getLength is the encoded byte count, not the character count.
 */
package jaltara.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utf8PostData implements IPostData, Serializable {
	
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(Utf8PostData.class);
	private byte[] bytes;
	
	public Utf8PostData(String text) {
		try {
			// Example: "é" gives two bytes, so getLength returns 2.
			bytes = text.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage(), e);
		}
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
