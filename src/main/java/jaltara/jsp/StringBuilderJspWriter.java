/*
 * Adapts a caller-supplied StringBuilder to the JSP writer API, so page output collects in memory
 * instead of going to a response stream. Every print, println and write call is forwarded to one
 * PrintWriter built over the builder, while clear and clearBuffer truncate the builder directly.
 */
package jaltara.jsp;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.jsp.JspWriter;

import jaltara.io.StringBuilderWriter;

public class StringBuilderJspWriter extends JspWriter {
	private StringBuilder sb;
	private PrintWriter writer;
	
	public StringBuilderJspWriter(StringBuilder sb) {
		// Declared unbuffered and without auto-flush; getRemaining still reports Integer.MAX_VALUE
		// because the builder has no fixed limit.
		super(NO_BUFFER, false);
		this.sb = sb;
		// PrintWriter methods never throw IOException and only set an internal error flag on
		// failure, so the throws clauses below are never triggered by this writer.
		writer = new PrintWriter(new StringBuilderWriter(sb));
	}

	public void clear() throws IOException {
		// Discards everything written so far by truncating the shared builder; clearBuffer does
		// the same, as there is no separate buffer to empty.
		sb.setLength(0);
	}

	public void clearBuffer() throws IOException {
		sb.setLength(0);
	}

	public void close() throws IOException {
		writer.close();
	}

	public void flush() throws IOException {
		writer.flush();
	}

	public int getRemaining() {
		return Integer.MAX_VALUE;
	}

	public void newLine() throws IOException {
		// Appends the platform line separator, which is not always a single newline character.
		writer.println();
	}

	public void print(boolean x) throws IOException {
		writer.print(x);
	}

	public void print(char x) throws IOException {
		writer.print(x);
	}

	public void print(int x) throws IOException {
		writer.print(x);
	}

	public void print(long x) throws IOException {
		writer.print(x);
	}

	public void print(float x) throws IOException {
		writer.print(x);
	}

	public void print(double x) throws IOException {
		writer.print(x);
	}

	public void print(char[] x) throws IOException {
		writer.print(x);
	}

	public void print(String x) throws IOException {
		writer.print(x);
	}

	public void print(Object x) throws IOException {
		writer.print(x);
	}

	public void println() throws IOException {
		writer.println();
	}

	public void println(boolean x) throws IOException {
		writer.println(x);
	}

	public void println(char x) throws IOException {
		writer.println(x);
	}

	public void println(int x) throws IOException {
		writer.println(x);
	}

	public void println(long x) throws IOException {
		writer.println(x);
	}

	public void println(float x) throws IOException {
		writer.println(x);
	}

	public void println(double x) throws IOException {
		writer.println(x);
	}

	public void println(char[] x) throws IOException {
		writer.println(x);
	}

	public void println(String x) throws IOException {
		writer.println(x);
	}

	public void println(Object x) throws IOException {
		writer.println(x);
	}
	public void write(char cbuf[], int off, int len) throws IOException {
	writer.write(cbuf, off, len);
	}
}
