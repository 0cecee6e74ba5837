/*
 * Decodes an HTTP chunked transfer body from the wrapped stream, handing out only the chunk data
 * bytes. Both read methods take bytes while the per-chunk counter lasts and call loadChunk when it
 * runs out. loadChunk reads the line break that ends the previous chunk, parses the next hex size
 * line and, on a zero size, skips trailer lines and marks end of stream. The shared eof flag stops
 * further size-line reads once the final chunk or the end of the wrapped stream is reached.
 */
package jaltara.http.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChunkedInputStream extends FilterInputStream {
	/**
	 * -1 means no size line has been read yet; 0 means the current chunk is used up and its
	 * trailing line break is still unread.
	 */
	private long remaining = -1;
	private boolean eof = false;
	public ChunkedInputStream(InputStream in) {
		super(in);
		remaining = -1;
		eof = false;
	}
	public int read() throws IOException {
		if (remaining <= 0 && !eof) {
			loadChunk();
		}
		// Still zero or below after loadChunk means the final chunk or the end of the wrapped
		// stream was reached.
		if (remaining <= 0) {
			return -1;
		}
		remaining -= 1;
		int v = in.read();
		if (v == -1) {
			eof = true;
		}
		return v;
	}
	/**
	 * Reads bytes up to a line feed, drops carriage returns and maps each byte to a char by its
	 * low eight bits; returns null only when the stream ends before any byte arrives.
	 */
	private String readLine() throws IOException {
		int v;
		StringBuilder sb = new StringBuilder();
		while (true) {
			v = in.read();
			if (v == -1) {
				eof = true;
				if (sb.length() == 0) {
					return null;
				} else {
					return sb.toString();
				}
			}
			if (v == '\r') {
				// carriage returns are skipped
			} else if (v == '\n') {
				return sb.toString();
			} else {
				sb.append((char) (v & 0xFF));
			}
		}
	}
	private void loadChunk() throws IOException {
		// A blank separator line is expected only after a finished chunk; on the first call
		// remaining is -1, so this step is skipped.
		if (remaining == 0) {
			String s = readLine();
			if (s == null) {
				return;
			} else {
				if (s.length() > 0)
					throw new IOException("Expecting blank!");
			}
		}
		String s = readLine();
		if (s == null) {
			return;
		}
		// Chunk extensions after ';' are dropped, so "1a;name=v" gives a size of 26.
		int i = s.indexOf(';');
		if (i != -1) {
			s = s.substring(0, i);
		}
		remaining = Long.parseLong(s.trim(), 16);
		if (remaining == 0) {
			eof = true;
			// Skips trailer header lines up to the blank line that ends the body.
			do {
				s = readLine();
			} while (s != null && s.trim().length() != 0);
		}
	}
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int totalread = 0;
		while (!eof && len > 0) {
			if (!eof && remaining <= 0) {
				loadChunk();
			}
			if (eof) {
				break;
			}
			int readcount = len;
			// Caps the read at the bytes left in the chunk, e.g. len 100 with 30 left reads at
			// most 30, so the next size line is never taken as data.
			if (readcount > remaining) {
				readcount = (int) remaining;
			}
			int n = in.read(b, off, readcount);
			if (n == -1) {
				eof = true;
				break;
			}
			if (n > 0) {
				remaining -= n;
			}
			totalread += n;
			off += n;
			len -= readcount;
		}
		// An empty result is reported as -1, the end-of-stream value.
		if(totalread == 0)
			return -1;
		return totalread;
	}
	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	@Override
	public int available() throws IOException {
		// remaining is -1 before the first size line, and nothing is available then.
		return (int) Math.max(0, Math.min(in.available(), remaining));
	}
	@Override
	public void close() throws IOException {
		super.close();
	}
}
