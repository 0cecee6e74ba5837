package jaltara.javascript.json;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;

/**
 * Lenient parser: accepts single- or double-quoted strings, bare member names, null/true/false in
 * any letter case, and \x escapes. It relies on pushing one character back after peeking.
 */
public class JsonParser {
	private PushbackReader reader;

	private static boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}

	private static boolean isValidNameChar(char c) {
		return ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
				|| (c >= '0' && c <= '9') || c == '$' || c == '_');
	}

	public JsonParser(PushbackReader reader) {
		this.reader = reader;
	}

	public JsonParser(String str) {
		this.reader = new PushbackReader(new StringReader(str));
	}

	// for debugging, xpos keeps the current read position.
	private int xpos = 0;

	private int read() throws IOException {
		xpos++;
		return reader.read();
	}

	/**
	 * Every unread follows a read of that same character. A PushbackReader built with the
	 * one-argument constructor holds only one pushed-back character.
	 */
	private void unread(char v) throws IOException {
		xpos--;
		reader.unread(v);
	}

	private void skipWhitespace() throws IOException {
		while (true) {
			int v = read();
			if (v == -1) {
				return;
			}

			char c = (char) v;
			if (!isWhitespace(c)) {
				unread(c);
				return;
			}
		}
	}

	/**
	 * Returns null only if EOF comes before any name character. Otherwise it returns the run of
	 * [A-Za-z0-9$_], which may be empty, and leaves the ending character unread.
	 */
	private String readName() throws IOException {
		skipWhitespace();
		StringBuilder sb = new StringBuilder();
		while (true) {
			int v = read();
			if (v == -1) {
				// found an EOF while not inside a name.
				if (sb.length() == 0) {
					return null;
				}
			} else {
				char c = (char) v;
				if (isValidNameChar(c)) {
					sb.append(c);
					continue;
				}

				// found an invalid name char, it ends the name.
				unread(c);
			}

			return sb.toString();
		}
	}

	/**
	 * Reads up to len characters. It returns a shorter string if EOF comes part way, and null if
	 * EOF comes first; for example read(4) with "1F" left returns "1F".
	 */
	private String read(int len) throws IOException {
		StringBuilder sb = new StringBuilder(len);
		while (len-- > 0) {
			int v = read();
			if (v == -1) {
				if (sb.length() == 0) {
					return null;
				}
				break;
			}

			sb.append((char) v);
		}

		return sb.toString();
	}

	/**
	 * The first character read is taken as the closing quote, so callers unread the opening quote
	 * first. An unterminated string returns what was gathered by EOF. Unknown escapes keep the
	 * escaped character, so \" gives " and \\ gives \.
	 */
	private String readString() throws IOException, JsonParserException {
		int v = read();
		if (v == -1) {
			return null;
		}

		char quoteChar = (char) v;
		StringBuilder sb = new StringBuilder();
		boolean escape = false;
		while (true) {
			v = read();
			if (v == -1) {
				break;
			}

			char c = (char) v;
			if (escape) {
				escape = false;

				switch (c) {
				case 'n':
					sb.append('\n');
					continue;

				case 'r':
					sb.append('\r');
					continue;

				case 'b':
					sb.append('\b');
					continue;

				case 't':
					sb.append('\t');
					continue;

				case 'f':
					sb.append('\f');
					continue;

				case 'u': {
					String hex = read(4);
					if (hex == null || hex.length() != 4) {
						// incomplete hex string, It will ignore it
						continue;
					}

					try {
						int cv = Integer.parseInt(hex, 16);
						sb.append((char) cv);
					} catch (Exception ex) {
						// It is invalid hex char
						// ignored
					}
				}
					continue;
				case 'x': {
					// Exactly two hex digits: "\x41" appends 'A'.
					String hex = read(2);
					if (hex == null || hex.length() != 2) {
						// incomplete hex string, It will ignore it
						continue;
					}

					try {
						int cv = Integer.parseInt(hex, 16);
						sb.append((char) cv);
					} catch (Exception ex) {
						// It is invalid hex char
						// ignored
					}
				}
					continue;

				default:
					sb.append(c);
					continue;
				}
			}

			// not in escape
			if (c == '\\') {
				escape = true;
				continue;
			}

			if (c == quoteChar) {
				break;
			}

			sb.append(c);
		}

		return sb.toString();
	}

	private static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	private final static int STATE_INTEGER = 0;
	private final static int STATE_FRACTION = 1;
	private final static int STATE_E = 2;
	private final static int STATE_E_DIGITS = 3;

	/**
	 * Returns null, leaving the character unread, if the next character cannot start a number. The
	 * states only decide where the number text ends; Double.parseDouble decides whether it is
	 * valid.
	 */
	private JsonValue readNumber() throws IOException, JsonParserException {
		skipWhitespace();
		int v = read();
		char c = (char) v;
		if (v != -1) {
			if (c != '-' && c != '+' && !isDigit(c)) {
				unread(c);
				return null;
			}
		}

		int state = STATE_INTEGER;
		StringBuilder sb = new StringBuilder();
		sb.append(c);
		while (true) {
			v = read();
			if (v == -1) {
				// EOF
				break;
			}

			c = (char) v;
			// STATE_INTEGER => can transfer to STATE_FRACTION on '.',
			// STATE_E on 'e' or 'E' , same state STATE_INTEGER on digit
			if (state == STATE_INTEGER) {
				if (c == '.') {
					state = STATE_FRACTION;
				} else if (c == 'e' || c == 'E') {
					state = STATE_E;
				} else if (c == '-' || c == '+' || isDigit(c)) {
					// valid char, no state change
				} else {
					// invalid char, we have to unread it, and complete the
					// number
					unread(c);
					break;
				}
			} else if (state == STATE_FRACTION) {
				// STATE_FRACTION => can transfer to STATE_E on 'e' or 'E', same
				// state STATE_FRACTION on digit
				if (c == 'e' || c == 'E') {
					state = STATE_E;
				} else if (isDigit(c)) {
					// valid char, no state change
				} else {
					// invalid char, we have to unread it, and complete the
					// number
					unread(c);
					break;
				}
			} else if (state == STATE_E) {
				// STATE_E => can transfer to STATE_E_DIGITS on digit '-' or '+'
				if (isDigit(c) || c == '-' || c == '+') {
					state = STATE_E_DIGITS;
				} else {
					// invalid char, we have to unread it, and complete the
					// number
					unread(c);
					break;
				}
			} else {
				// STATE_E_DIGITS => same state STATE_E_DIGITS on digit
				if (isDigit(c)) {
					// valid char, no state change
				} else {
					// invalid char, we have to unread it, and complete the
					// number
					unread(c);
					break;
				}
			}

			sb.append(c);
		}

		String sv = sb.toString();
		try {
			// parsing may fail, e.g. for a lone '+' or '-'.
			double d = Double.parseDouble(sv);
			// Any '.' or exponent keeps the result a double even when it is whole: "2.0" gives
			// 2.0, not 2.
			if (state >= STATE_FRACTION) {
				return new JsonValue(d);
			}

			// Whole numbers outside int range stay doubles: "3000000000" gives 3.0E9.
			if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
				return new JsonValue(d);
			}

			// Parsed again from the text so the int value is exact.
			return new JsonValue(Integer.parseInt(sv));
		} catch (Exception ex) {
			// when the number is invalid, the json parser will ignores it.
			return null;
		}
	}

	/**
	 * Called after '{' has been consumed. Keys may be quoted or bare. A comma before '}' is
	 * accepted, a repeated name keeps the later value, and EOF returns the members read so far.
	 */
	private JsonValue readObject() throws IOException, JsonParserException {
		JsonValue obj = new JsonValue(JsonValueType.Object);
		while (true) {
			skipWhitespace();
			int v = read();
			char c = (char) v;
			String name;
			if (c == '\'' || c == '\"') {
				// quoted name or string
				unread(c);
				name = readString();
			} else if (c == '}') {
				// end of object
				return obj;
			} else {
				// not a quote, we will assume a name; at EOF there is nothing to unread
				if (v != -1) {
					unread(c);
				}
				name = readName();
			}

			// if name is null, we will assume a EOF, return immediately
			if (name == null) {
				return obj;
			}

			skipWhitespace();
			v = read();
			c = (char) v;
			if (c != ':') {
				throw new JsonParserException("Expecting ':'");
			}

			JsonValue value = readValue();
			// A null value means EOF, or a closer or comma that readValue pushed back. This read
			// consumes it, so "{a:}" ends here with its '}' used up.
			if (value == null) {
				v = read();
				return obj;
			}

			obj.setMember(name, value);

			skipWhitespace();
			v = read();
			c = (char) v;
			if (v == -1 || c == '}') {
				// EOF or end of object
				return obj;
			}

			if (c != ',') {
				throw new JsonParserException("Expecting ','");
			}
		}
	}

	/**
	 * Called after '[' has been consumed. Null elements are skipped, so "[]" is empty and "[1,,2]"
	 * has two elements. EOF before ']' throws "Expecting ','".
	 */
	private JsonValue readArray() throws IOException, JsonParserException {
		JsonValue obj = new JsonValue(JsonValueType.Array);
		while (true) {
			skipWhitespace();
			JsonValue val = readValue();
			if (val != null) {
				obj.add(val);
			}

			skipWhitespace();
			int c = read();
			if (c == ']') {
				// end of array
				return obj;
			}

			if (c != ',') {
				throw new JsonParserException("Expecting ','");
			}
		}
	}

	/**
	 * Returns null at EOF, or when the next character is a closer or comma; that character is left
	 * unread for the enclosing reader. A bare word other than null/true/false throws
	 * UnsupportedOperationException.
	 */
	public JsonValue readValue() throws IOException, JsonParserException {
		skipWhitespace();
		int v = read();
		if (v == -1) {
			return null;
		}

		char c = (char) v;
		switch (c) {
		case '}':
		case ']':
		case ')':
			// end of object, end of array, end of method, do not
			// throw exception, Just return null
		case ',': // continue in previous value
			unread(c);
			return null;

		case '{':
			return readObject();

		case '[':
			return readArray();

		case '\'':
		case '\"':
			unread(c);
			String s = readString();
			if (s == null) {
				return null;
			}
			return new JsonValue(s);

		case '+':
		case '-':
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			unread(c);
			return readNumber();

		case 't': // true
		case 'f': // false
		case 'n': // null
		case 'N': // NULL
		default:
			unread(c);
			s = readName();
			if (s == null) {
				return null;
			}

			s = s.toLowerCase();
			if ("null".equals(s)) {
				// One shared instance, so every parsed null is the same object.
				return JsonValue.NULL;
			}

			if ("true".equals(s)) {
				return new JsonValue(true);
			}

			if ("false".equals(s)) {
				return new JsonValue(false);
			}

			throw new UnsupportedOperationException(
					"NOT YET IMPLEMENTED. GOT " + s);
		}
	}
}
