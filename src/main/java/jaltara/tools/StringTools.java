package jaltara.tools;

import java.util.ArrayList;
import java.util.List;

public class StringTools {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * One byte a char: the low 8 bits of each char.
	 */
	public static byte[] stringToAscii(String str) {
		int n = str.length();
		byte[] ba = new byte[n];
		for (int i = 0; i < n; i++)
			ba[i] = (byte) str.charAt(i);
		return ba;
	}

	/**
	 * Splits on the literal delimiter and keeps empty pieces, trailing ones included.
	 */
	public static String[] split(String str, String delimiter) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int i;
		while ((i = str.indexOf(delimiter, start)) != -1) {
			parts.add(str.substring(start, i));
			start = i + delimiter.length();
		}
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Turns each run of whitespace into one space and trims the ends.
	 */
	public static String collapseWhitespace(String str) {
		return str.trim().replaceAll("\\s+", " ");
	}

	/**
	 * True for "true", "yes", "on" or "1", ignoring case.
	 */
	public static boolean isTrue(String str) {
		return "true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str) || "on".equalsIgnoreCase(str)
				|| "1".equals(str);
	}

	/**
	 * Exactly 4 upper-case hex digits.
	 */
	public static String short2hex(short s) {
		return byte2hex((byte) (s >> 8)) + byte2hex((byte) s);
	}

	/**
	 * Exactly 2 upper-case hex digits.
	 */
	public static String byte2hex(byte b) {
		return new String(new char[] { HEX[(b >> 4) & 0xF], HEX[b & 0xF] });
	}
}
