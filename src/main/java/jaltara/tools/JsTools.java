package jaltara.tools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsTools {
	private static Log log = LogFactory.getLog(JsTools.class);
	
	public static String jsEncode(String str) {
		// The NUL quote character matches neither quote case, so both single and double quotes
		// pass through unescaped.
		return jsEncode(str, '\0');
	}
	
	public static String jsEncode(String str, char quoteChar) {
		if (str == null) return null;
		StringBuilder sb = new StringBuilder(str.length());
		int n = str.length();
		for(int i = 0; i < n; i++) {
			char c = str.charAt(i);
			switch(c) {
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\'':
				// A quote is escaped only when it equals quoteChar; for example, with quoteChar
				// '"' the input it's stays it's, while "a" becomes \"a\".
				sb.append(c == quoteChar ? "\\\'" : "'");
				break;
			case '\"':
				sb.append(c == quoteChar ? "\\\"" : "\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			default:
				if(c > 31 && c < 127) 
					sb.append(c);
				else {
					sb.append("\\u");
					sb.append(StringTools.short2hex((short)c));
				}
			}
		}
		return sb.toString();
	}


	/**
	 * No null check is made here, so js must not be null.
	 */
	public static String jsDecode(String js) {
		StringBuilder sb = new StringBuilder(js.length());
		int n = js.length();
		// A backslash sets escapeChar, and the next character consumes it; a lone trailing
		// backslash therefore produces nothing.
		boolean escapeChar = false;
		for(int i = 0; i < n; i++) {
			char c = js.charAt(i);
			if (escapeChar) {
				escapeChar = false;
				switch(c) {
				case 'b':
					sb.append('\b');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'x':
					// \x needs two characters after the x; for "\x41", i is 1 and n is 4, so 1+2<4
					// holds, "41" becomes 'A', and i skips past both digits.
					if (i + 2 < n) {
						String hex = js.substring(i + 1, i + 3);
						try {
							int v = Integer.parseInt(hex, 16);
							sb.append((char)v);
							i += 2;
							break;
						} catch (Exception ex) {
							log.error("Failed to parse unicode " + hex, ex);
						}
					}
					// This runs when too few characters remain or the hex is invalid: the bare
					// letter is kept and the following characters are copied as ordinary text.
					sb.append(c);
					break;
				case 'u':
					if (i + 4 < n) {
						String hex = js.substring(i + 1, i + 5);
						try {
							int v = Integer.parseInt(hex, 16);
							sb.append((char)v);
							i += 4;
							break;
						} catch (Exception ex) {
							log.error("Failed to parse unicode " + hex, ex);
						}
					}
					sb.append(c);
					break;
				// Any other escaped character, such as a quote or a backslash, is kept literally
				// without its backslash.
				default:
					sb.append(c);
					break;
				}
			}
			else if (c == '\\') {
				escapeChar = true;
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Trims the input, takes its first character as the quote without checking it, and decodes up
	 * to the matching unescaped quote; any text after that quote is dropped, and without one
	 * decoding runs to the end.
	 */
	public static String decodeStringLiteral(String str) {
		if (str == null) return null;
		str = str.trim();
		int n = str.length();
		// Strings shorter than two characters are returned as they are.
		if (n < 2) return str;
		StringBuilder sb = new StringBuilder(n - 2);
		boolean escape = false;
		char quoteChar = str.charAt(0);
		for(int i = 1; i < n; i++) {
			char c = str.charAt(i);
			if (escape) {
				escape = false;
				switch(c) {
				case 'b':
					sb.append('\b');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'x':
					// This bound is one larger than in jsDecode, so a character must still follow
					// the hex digits; in '\x41' n is 6 and i is 2, so 2+3<6 holds.
					if (i + 3 < n) {
						String hex = str.substring(i + 1, i + 3);
						try {
							int v = Integer.parseInt(hex, 16);
							sb.append((char)v);
							i += 2;
							break;
						} catch (Exception ex) {}
					}
					sb.append(c);
					break;
				case 'u':
					if (i + 5 < n) {
						String hex = str.substring(i + 1, i + 5);
						try {
							int v = Integer.parseInt(hex, 16);
							sb.append((char)v);
							i += 4;
							break;
						} catch (Exception ex) {}
					}
					sb.append(c);
					break;
				default:
					sb.append(c);
					break;
				}
			}
			else if (c == '\\') {
				escape = true;
			}
			else if (c == quoteChar) {
				i++;
				break;
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
