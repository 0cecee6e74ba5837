package jaltara.http.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

public class ChunkedInputStreamTest {

	private static InputStream ascii(String s) throws IOException {
		return new ByteArrayInputStream(s.getBytes("ISO-8859-1"));
	}

	@Test
	public void decodesChunksAndTrailer() throws IOException {
		String letters = "abcdefghijklmnopqrstuvwxyz";
		InputStream raw = ascii("1a;name=value\r\n" + letters + "\r\n3\r\n123\r\n0\r\nX-Sum: 7\r\n\r\nNEXT");
		ChunkedInputStream in = new ChunkedInputStream(raw);
		byte[] buf = new byte[64];
		assertEquals(29, in.read(buf));
		assertEquals(letters + "123", new String(buf, 0, 29, "ISO-8859-1"));
		assertEquals(-1, in.read(buf));
		// the trailer is consumed, what follows it is left
		assertEquals(4, raw.read(buf));
		assertEquals("NEXT", new String(buf, 0, 4, "ISO-8859-1"));
	}

	@Test
	public void byteReadsCheckChunkEnd() throws IOException {
		ChunkedInputStream in = new ChunkedInputStream(ascii("2\nab\n0\n\nNEXT\n"));
		assertEquals('a', in.read());
		assertEquals('b', in.read());
		assertEquals(-1, in.read());
		// the end stays the end; what follows the body is not read
		assertEquals(-1, in.read());
		// data longer than its size line
		ChunkedInputStream bad = new ChunkedInputStream(ascii("2\r\nabc\r\n0\r\n\r\n"));
		bad.read();
		bad.read();
		assertEquals("Expecting blank!", assertThrows(IOException.class, bad::read).getMessage());
	}
}
