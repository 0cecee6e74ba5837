package jaltara.http.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

/**
 * Decodes a gzip response body. An empty body, as a HEAD or 204 response has, gives an empty stream.
 */
public class GZIPInputStream2 extends FilterInputStream {

	public GZIPInputStream2(InputStream in) throws IOException {
		super(open(in));
	}

	private static InputStream open(InputStream in) throws IOException {
		PushbackInputStream pin = new PushbackInputStream(in);
		int b = pin.read();
		if (b == -1) {
			return pin;
		}
		pin.unread(b);
		return new GZIPInputStream(pin);
	}
}
