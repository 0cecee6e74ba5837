package jaltara.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import jaltara.lang.ByteArray;
import jaltara.tools.StringTools;

public class Base64CodecTest {
	private static final Base64Codec CODEC = new Base64Codec();

	private static byte[] ascii(String s) {
		return StringTools.stringToAscii(s);
	}

	@Test
	public void encodesAndDecodesText() {
		assertEquals("SGVsbG8sIFdvcmxkIQ==", CODEC.encode(ascii("Hello, World!")));
		assertArrayEquals(ascii("Hello, World!"), CODEC.decode("SGVsbG8sIFdvcmxkIQ=="));
	}

	@Test
	public void paddingFollowsLeftoverBytes() {
		assertEquals("QQ==", CODEC.encode(ascii("A")));
		assertEquals("QUI=", CODEC.encode(ascii("AB")));
		assertEquals("QUJD", CODEC.encode(ascii("ABC")));
		assertEquals("QUI", Base64Codec.encode(ascii("AB"), true, false, ascii(Base64Codec.DEFAULT_LOOKUP_TABLE)));
		// padding is optional on input, a lone trailing character is dropped
		assertArrayEquals(ascii("AB"), CODEC.decode("QUI"));
		assertArrayEquals(ascii("A"), CODEC.decode("QQ"));
		assertArrayEquals(ascii("ABC"), CODEC.decode("QUJDR"));
		assertEquals(0, CODEC.decode("==").length);
	}

	@Test
	public void linesBreakAtWidthAndDecodeBack() {
		byte[] data = new byte[60];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		String s = CODEC.encode(data, false);
		// 80 characters: a row of 72, CRLF, then the last 8
		assertEquals(82, s.length());
		assertEquals("\r\n", s.substring(72, 74));
		assertEquals(s.replace("\r\n", ""), CODEC.encode(data));
		assertArrayEquals(data, CODEC.decode(s));

		// width 10 rounds down to 8; output goes after offset 2
		ByteArray out = new ByteArray();
		out.add("> ");
		int n = Base64Codec.encode(10, ascii("ABCDEFG"), 0, 7, out, 2);
		assertEquals("> QUJDREVG\r\nRw==\r\n", new String(out.toByteArray()));
		assertEquals(n + 2, out.length());
	}

	@Test
	public void customAlphabetReplacesDefault() {
		Base64Codec url = new Base64Codec(
				"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.");
		byte[] b = { (byte) 0xfb, (byte) 0xff };
		assertEquals("+/8=", CODEC.encode(b));
		assertEquals("-_8.", url.encode(b));
		assertArrayEquals(b, url.decode("-_8."));
		assertThrows(IllegalArgumentException.class, () -> new Base64Codec(
				"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"));
	}

	@Test
	public void decodesByteBufferRange() {
		byte[] text = ascii("xxQUJDREU=yy");
		// heap buffer whose array starts before the slice
		ByteBuffer heap = ByteBuffer.wrap(text, 2, 8).slice();
		ByteArray out = new ByteArray();
		assertEquals(5, Base64Codec.decode(heap, 0, 8, out, 0));
		assertArrayEquals(ascii("ABCDE"), out.toByteArray());

		ByteBuffer direct = ByteBuffer.allocateDirect(text.length);
		direct.put(text);
		out = new ByteArray();
		assertEquals(3, Base64Codec.decode(direct, 2, 6, out, 0));
		assertArrayEquals(ascii("ABC"), out.toByteArray());
		assertEquals(text.length, direct.position());
	}
}
