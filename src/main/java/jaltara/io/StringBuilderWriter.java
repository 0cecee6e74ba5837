package jaltara.io;

import java.io.Writer;

/**
 * A Writer that appends to the given StringBuilder; flush and close do nothing.
 */
public class StringBuilderWriter extends Writer {
	private StringBuilder sb;

	public StringBuilderWriter(StringBuilder sb) {
		this.sb = sb;
	}

	public void write(char[] cbuf, int off, int len) {
		sb.append(cbuf, off, len);
	}

	public void flush() {
	}

	public void close() {
	}
}
