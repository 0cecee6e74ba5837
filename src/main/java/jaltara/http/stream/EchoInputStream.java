/*
 * Tees a stream: the bytes returned by either read method are also written to the echo stream, in
 * order.
 */
package jaltara.http.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes reads through and copies every byte returned to the echo stream.
 */
public class EchoInputStream extends FilterInputStream {
	private OutputStream echo;

	public EchoInputStream(InputStream in, OutputStream echo) {
		super(in);
		this.echo = echo;
	}

	public int read() throws IOException {
		int c = super.read();
		if (c != -1)
			echo.write(c);
		return c;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// n > 0 skips both the end of stream (-1) and a zero-length read, so nothing empty is
		// echoed.
		if (n > 0)
			echo.write(b, off, n);
		return n;
	}
}
