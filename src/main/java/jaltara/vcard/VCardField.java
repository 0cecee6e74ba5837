package jaltara.vcard;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * One vCard property: its name without group or parameters, and its decoded value.
 */
public class VCardField implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	/**
	 * Parses one unfolded line such as "item1.EMAIL;TYPE=INTERNET:ann@example.com".
	 */
	VCardField(String line) throws UnsupportedEncodingException {
		int colon = line.indexOf(':');
		String head = colon == -1 ? line : line.substring(0, colon);
		String raw = colon == -1 ? "" : line.substring(colon + 1);

		String[] params = head.split(";");
		// Drops a group prefix such as "item1."
		name = params[0].substring(params[0].lastIndexOf('.') + 1);

		boolean qp = false;
		String charset = "UTF-8";
		for (int i = 1; i < params.length; i++) {
			String p = params[i].trim();
			if (p.equalsIgnoreCase("QUOTED-PRINTABLE") || p.equalsIgnoreCase("ENCODING=QUOTED-PRINTABLE"))
				qp = true;
			else if (p.toUpperCase().startsWith("CHARSET="))
				charset = p.substring(8);
		}

		if (qp)
			raw = decodeQuotedPrintable(raw, charset);
		value = unescape(raw);
	}

	/**
	 * Turns each "=XX" into the byte XX and reads the bytes in the given charset.
	 */
	private static String decodeQuotedPrintable(String s, String charset) throws UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = s.length();
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			if (c == '=' && i + 2 < n) {
				int hi = Character.digit(s.charAt(i + 1), 16);
				int lo = Character.digit(s.charAt(i + 2), 16);
				if (hi != -1 && lo != -1) {
					out.write(hi * 16 + lo);
					i += 2;
					continue;
				}
			}
			out.write(c);
		}
		return new String(out.toByteArray(), charset);
	}

	/**
	 * Undoes the text escapes \, \; \\ and \n.
	 */
	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		int n = s.length();
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < n) {
				char d = s.charAt(i + 1);
				if (d == ',' || d == ';' || d == '\\') {
					sb.append(d);
					i++;
					continue;
				}
				if (d == 'n' || d == 'N') {
					sb.append('\n');
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public String getStringValue() {
		return value;
	}
}
