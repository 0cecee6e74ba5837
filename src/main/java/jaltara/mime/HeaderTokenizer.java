package jaltara.mime;

import java.util.WeakHashMap;

public final class HeaderTokenizer {

	public static final String RFC822 = "()<>@,;:\\\"\t .[]";

	public static final String MIME = "()<>@,;:\\\"\t /[]?.=";

	public static final String QUOTE_DELIMITERS = "()<>@,;:\\\"\t []/?=";

	public static class Token {
		/**
		 * Token types are negative so they cannot collide with single-character tokens, whose type
		 * is the character code, for example '<' = 60.
		 */
		public static final int ATOM = -1;

		public static final int QUOTEDSTRING = -2;

		public static final int COMMENT = -3;

		public static final int EOF = -4;

		private int type;

		private String value;

		public int getType() {
			return this.type;
		}

		public String getValue() {
			return this.value;
		}

		public Token(int type, String value) {
			this.type = type;
			this.value = value;
		}
	}

	/** The string to be tokenized */
	private String string;

	/** Should comments be skipped ? */
	private boolean skipComments;

	/** Cached special chars */
	private boolean[] delimiterMap;

	/** The end of the current token */
	private int currentPos;

	/** The end of the next token */
	private int nextPos;

	/** The end of the peeked token */
	private int peekPos;

	/** The maximum length of the header */
	private int maxPos;

	/** Strict parsing mode */
	private boolean strict;

	// a map where delimiter strings map to their character bitmaps
	private static WeakHashMap<String, boolean[]> delimiterBitmapMap = new WeakHashMap<String, boolean[]>();

	/**
	 * Bitmaps are cached per delimiter string and shared by every tokenizer, so they must never be
	 * modified. The lock is needed because WeakHashMap is not synchronized.
	 */
	private static boolean[] getDelimiterBitmap(String delimiter) {
		synchronized (delimiterBitmapMap) {
			boolean[] bitmap = delimiterBitmapMap.get(delimiter);
			if (bitmap == null) {

				// Control characters, space, non-ASCII and delimiters

				// create the bitmap...
				bitmap = new boolean[256];
				int i;
				// Controls, space and 127 to 255 are special whatever the delimiter string says.
				for (i = 0; i <= 32; i++) {
					bitmap[i] = true;
				}
				for (i = 33; i < 127; i++) {
					bitmap[i] = false;
				}
				// the rest of the range
				for (i = 127; i < 256; i++) {
					bitmap[i] = true;
				}
				// comment and quoted string starters are always special
				bitmap['('] = true;
				bitmap['"'] = true;

				for (i = 0; i < delimiter.length(); i++) {
					// Every delimiter character must be below 256, or this index is out of range.
					bitmap[delimiter.charAt(i)] = true;
				}

				delimiterBitmapMap.put(delimiter, bitmap);
			}
			return bitmap;
		}
	}

	public static String quote(String str) {
		return quote(str, QUOTE_DELIMITERS);
	}

	public static String quote(String str, String delimiters) {

		// only need to quote the string if it contains special chars
		boolean[] checkBits = getDelimiterBitmap(delimiters);

		StringBuilder sb = null;
		boolean quoted = false;
		int len = str.length();
		char ch;
		char lastChar = 0;

		for (int i = 0; i < len; ++i) {
			ch = str.charAt(i);
			// Characters above 255 are non-ASCII and so special, like 127 to 255; the bitmap is
			// looked up only below that.

			if (ch > 255 || checkBits[ch]) {
				// we hit a special char in the input stream
				if (sb == null) {
					// we need to build the quoted string
					// assume there won't be more than 2 surrounding quotes
					sb = new StringBuilder(str.length() + 4);
					sb.append('"');
					sb.append(str.substring(0, i));
					quoted = true;
				}
				// Quote, backslash, CR and LF get a backslash, except an LF that completes a CRLF.
				// For example, a"b becomes "a\"b".
				if (ch == '\"' || ch == '\\' || ch == '\r' || ch == '\n') {
					if (ch != '\n' || lastChar != '\r') {
						// escape it, unless this LF completes a CRLF
						sb.append('\\');
					}
				}
			}
			if (sb != null) {
				sb.append(ch);
			}
			lastChar = ch;
		}

		// Without special characters the same string is returned. Space is special, so "Joe" stays
		// as it is, while "Joe Bloggs" gets quoted.
		if (quoted) {
			sb.append('"');
			return sb.toString();
		}
		return str;
	}

	/**
	 * Constructor.
	 */
	public HeaderTokenizer(String h, String delimiters, boolean skipComments, boolean strict) {
		// A null header acts as empty, so the first next() returns null.
		this.string = (h == null) ? "" : h;
		this.skipComments = skipComments;
		this.peekPos = 0;
		this.nextPos = 0;
		this.currentPos = 0;
		this.maxPos = this.string.length();
		this.delimiterMap = getDelimiterBitmap(delimiters);
		this.strict = strict;
	}

	/**
	 * Constructor.
	 */
	public HeaderTokenizer(String h, String delimiters) {
		this(h, delimiters, true, false);
	}

	/**
	 * Constructor.
	 */
	public HeaderTokenizer(String h, String delimiters, boolean strict) {
		this(h, delimiters, true, strict);
	}

	/**
	 * Constructor.
	 */
	public HeaderTokenizer(String h) {
		this(h, MIME);
	}

	/**
	 * Get next token.
	 */
	public Token next() throws ParseException {
		// next() starts from the last consumed position and resets peeking. peek() moves only
		// peekPos, so repeated peeks walk ahead without consuming anything.
		this.currentPos = this.nextPos;
		Token tk = getNext();
		this.nextPos = this.peekPos = this.currentPos;
		return tk;
	}

	/**
	 * Peek at next token.
	 */
	public Token peek() throws ParseException {
		this.currentPos = this.peekPos;
		Token tk = getNext();
		this.peekPos = this.currentPos;
		return tk;
	}

	/**
	 * Get the remaining string.
	 */
	public String getRemainder() {
		// This is the text after the last token returned by next(). Peeked tokens are included in
		// it.
		return string.substring(nextPos);
	}

	/**
	 * Gets the next token from this String, or null at the end.
	 */
	private Token getNext() throws ParseException {
		// The end of input is reported as null, never as an EOF token. Callers map it themselves.
		if (this.currentPos >= this.maxPos) {
			return null;
		}

		if (skipWhiteSpace() == -1) {
			return null;
		}

		char c;

		// skip comments
		while ((c = this.string.charAt(this.currentPos)) == '(') {
			boolean bComplex = false;
			this.currentPos++;
			int start = this.currentPos;
			int nesting = 1;
			// Nested parentheses are counted, and a backslash skips the following character. An
			// unterminated comment runs to the end: in strict mode it throws, otherwise its value
			// is everything after '('.
			while (nesting > 0 && this.currentPos < this.maxPos) {
				c = this.string.charAt(this.currentPos);
				if (c == '\r') {
					bComplex = true;
				} else if (c == '\\') {
					// skip escaped char
					bComplex = true;
					this.currentPos++;
				} else if (c == '(') {
					nesting++;
				} else if (c == ')') {
					nesting--;
				}

				this.currentPos++;
			}

			if (this.strict && nesting != 0) {
				throw new ParseException("Unbalanced comments");
			}

			if (!this.skipComments) {
				String value;
				if (nesting == 0) {
					if (bComplex) {
						// currentPos - 1 excludes the closing ')'.
						value = filterToken(this.string, start, this.currentPos - 1);
					} else {
						value = this.string.substring(start, this.currentPos - 1);
					}
				} else {
					if (bComplex) {
						value = filterToken(this.string, start, this.currentPos);
					} else {
						value = this.string.substring(start, this.currentPos);
					}
				}
				return new Token(Token.COMMENT, value);
			}

			// comments are skipped: skip any whitespace,
			// then loop again...
			if (skipWhiteSpace() == -1) {
				return null;
			}
		}

		// is it a quoted string?
		if (c == '"') {
			boolean bComplex = false;
			// yep...
			this.currentPos++;
			int start = this.currentPos;
			while (this.currentPos < this.maxPos) {
				c = this.string.charAt(this.currentPos);
				if (c == '\\') {
					// skip escaped char
					this.currentPos++;
					bComplex = true;
				} else if (c == '\r') {
					bComplex = true;
				} else if (c == '"') {
					this.currentPos++;
					String value;
					if (bComplex) {
						// need to postprocess token
						value = filterToken(this.string, start, this.currentPos - 1);
					} else {
						value = this.string.substring(start, this.currentPos - 1);
					}
					// yep, got a quoted string
					return new Token(Token.QUOTEDSTRING, value);
				}
				this.currentPos++;
			}
			// ran out of stuff...
			if (this.strict) {
				throw new ParseException("Unbalanced quoted string");
			}
			String value;
			if (bComplex) {
				value = filterToken(this.string, start, this.currentPos);
			} else {
				value = this.string.substring(start, this.currentPos);
			}
			return new Token(Token.QUOTEDSTRING, value);

		} else if (this.delimiterMap[c & 0xff]) { // is it a special character?
			this.currentPos++; // skip past the char
			return new Token(c, new String(new char[] { c }));

		} else { // nope, it's a token
			int start = this.currentPos;
			while (this.currentPos < this.maxPos) {
				c = this.string.charAt(this.currentPos);
				c = (char) (c & 0xff);
				// loop until it's not an atom any more
				if (!this.delimiterMap[c] || (!this.strict && (c == '[' || c == ']' || c == '.'))) {
					this.currentPos++;
				} else {
					break;
				}
			}
			// end of token
			return new Token(Token.ATOM, this.string.substring(start, this.currentPos));
		}
	}

	/**
	 * Skip whitespace.
	 */
	private int skipWhiteSpace() {
		char[] chars = this.string.toCharArray();
		while (this.currentPos < this.maxPos) {
			char c;
			// Returns the position of the first non-whitespace character, or -1 when only
			// whitespace remains.
			if ((c = chars[this.currentPos]) == ' ' || c == '\t' || c == '\r' || c == '\n') {
				this.currentPos++;
			} else {
				return this.currentPos;
			}
		}
		// end of string
		return -1;
	}

	/**
	 * Pack characters from string into a buffer, skipping '\\' and '\r'
	 */
	private static String filterToken(String string, int start, int end) {
		StringBuilder sb = new StringBuilder(end - start);
		char c;
		boolean gotEscape = false;
		boolean gotCR = false;
		// CR is dropped, along with an LF directly after it. A backslash is dropped before ", ' or
		// \ and kept before anything else, so x\"y\z becomes x"y\z.
		for (int i = start; i < end; i++) {
			c = string.charAt(i);
			if (c == '\n' && gotCR) {
				// This LF is part of an unescaped CRLF within a header field.
				// Lose it.
				gotCR = false;
				continue;
			}
			gotCR = false;
			if (!gotEscape) {
				// previous character was not a '\\'
				if (c == '\\') {
					gotEscape = true;
				} else if (c == '\r') {
					// skip this character
					gotCR = true;
				} else {
					sb.append(c);
				}
			} else {
				// the character has been escaped; keep the backslash
				// unless it escapes a quote or a backslash
				if (c != '\"' && c != '\'' && c != '\\') {
					sb.append('\\');
				}
				sb.append(c);
				gotEscape = false;
			}
		}
		return sb.toString();
	}
}
