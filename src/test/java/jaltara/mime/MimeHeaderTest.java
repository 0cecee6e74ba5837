/*
 * Tests MIME header values. ContentType and ContentDisposition split a value into a type and a
 * ParameterList. HeaderTokenizer breaks text into atoms, single special characters, quoted strings
 * and comments, and its quote method adds quotes and escapes only when they are needed.
 * ParameterList.toString folds output with CRLF and a tab. Several cases check the lenient paths,
 * where malformed text keeps what was read or falls back to a default instead of throwing.
 */
package jaltara.mime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MimeHeaderTest {

	@Test
	public void contentTypeReadsTypeAndParameters() {
		// The type is lower-cased and the charset is read without its quotes.
		ContentType ct = new ContentType("TEXT/HTML; charset=\"UTF-8\"");
		assertEquals("text/html", ct.getTypeStringOnly());
		assertEquals("UTF-8", ct.getCharset());
		// The wildcard subtype matches any text subtype.
		assertTrue(ct.match("text/*"));
		assertFalse(ct.match("image/gif"));
		// Each parameter goes on a folded line after ";\r\n\t", with its value quoted.
		assertEquals("text/html;\r\n\tcharset=\"UTF-8\"", ct.toString());
	}

	@Test
	public void tokenizerSplitsAtomsSpecialsQuotesAndComments() throws ParseException {
		// With these flags, comments come back as COMMENT tokens, while the two-argument form used
		// below skips them.
		HeaderTokenizer h = new HeaderTokenizer("a/b; n=\"x\\\"y\" (c(d)) end",
				HeaderTokenizer.MIME, false, false);
		// A special character's type is the character itself. A quoted string loses its quotes and
		// escaping backslash, and a nested comment keeps its inner parentheses.
		int[] types = { HeaderTokenizer.Token.ATOM, '/', HeaderTokenizer.Token.ATOM, ';',
				HeaderTokenizer.Token.ATOM, '=', HeaderTokenizer.Token.QUOTEDSTRING,
				HeaderTokenizer.Token.COMMENT };
		String[] values = { "a", "/", "b", ";", "n", "=", "x\"y", "c(d)" };
		for (int i = 0; i < types.length; i++) {
			HeaderTokenizer.Token t = h.next();
			assertEquals(types[i], t.getType());
			assertEquals(values[i], t.getValue());
		}
		// peek does not consume
		assertEquals("end", h.peek().getValue());
		// The remainder starts with the space before "end", which shows that peek did not move the
		// position.
		assertEquals(" end", h.getRemainder());
		assertEquals("end", h.next().getValue());
		// Returns null at end of input.
		assertNull(h.next());

		// skipped comments and an unbalanced quote, lenient and strict
		assertEquals("b", new HeaderTokenizer(" (x) b", HeaderTokenizer.MIME).next().getValue());
		// Lenient mode returns the content of an unclosed quote. Strict mode throws for that and
		// for an unclosed comment.
		assertEquals("ab", new HeaderTokenizer("\"ab", HeaderTokenizer.MIME, false).next().getValue());
		assertThrows(ParseException.class, () -> new HeaderTokenizer("\"ab", HeaderTokenizer.MIME, true).next());
		assertThrows(ParseException.class, () -> new HeaderTokenizer("(ab", HeaderTokenizer.MIME, true).next());
	}

	@Test
	public void quoteOnlyWhenNeeded() {
		String joe = "Joe";
		// A value that needs no quoting comes back as the same instance.
		assertSame(joe, HeaderTokenizer.quote(joe));
		assertEquals("\"Joe Bloggs\"", HeaderTokenizer.quote("Joe Bloggs"));
		// The quote and the backslash each get an escaping backslash.
		assertEquals("\"a\\\"b\\\\c\"", HeaderTokenizer.quote("a\"b\\c"));
		// the LF of a CRLF is not escaped
		assertEquals("\"a\\\r\nb\"", HeaderTokenizer.quote("a\r\nb"));
		// characters above 255 are kept as they are
		assertEquals("\"\u540d \u524d.txt\"", HeaderTokenizer.quote("\u540d \u524d.txt"));
	}

	@Test
	public void parameterListParsesAndFolds() throws ParseException {
		ParameterList p = new ParameterList("Name=\"a b\"; charset=utf-8; flag; x=1 y; z=2");
		// Lookup ignores the case of the name.
		assertEquals("a b", p.get("NAME"));
		assertEquals("utf-8", p.get("charset"));
		// "flag" has no '=' but still counts with a null value, so the four entries are Name,
		// charset, flag and z.
		assertTrue(p.get("flag") == null && p.size() == 4);
		// a value not followed by ';' is dropped
		assertNull(p.get("x"));
		assertEquals("2", p.get("z"));
		// A quoted string where a name is expected throws.
		assertThrows(ParseException.class, () -> new ParameterList("\"q\"=1"));

		ParameterList one = new ParameterList("charset=utf-8");
		// Without folding, the parameter stays on one line after "; ". With folding, CRLF and a
		// tab follow the ';'.
		assertEquals("; charset=\"utf-8\"", one.toString(0, false));
		assertEquals(";\r\n\tcharset=\"utf-8\"", one.toString(0, true));
		one.set("charset", "abcdefghijklmnopqrstuvwxyz");
		// With 50 characters already used, the long value forces a fold after "; ", and here the
		// value is written without quotes.
		assertEquals("; \r\n\tcharset=abcdefghijklmnopqrstuvwxyz", one.toString(50, false));
	}

	@Test
	public void badContentTypeKeepsWhatWasRead() {
		// no subtype: the primary type is already set
		ContentType ct = new ContentType("image");
		// The primary type set before the missing subtype is kept, and the subtype defaults to
		// plain.
		assertEquals("image/plain", ct.toString());
		assertEquals(0, ct.getParameterList().size());
		// A missing primary type falls back to text/plain and the parameters are not read.
		ct = new ContentType("/html; charset=x");
		assertEquals("text/plain", ct.toString());
		assertNull(ct.getCharset());
		// Empty input gives text/plain.
		assertEquals("text/plain", new ContentType("").toString());
	}

	@Test
	public void contentDispositionDefaultsToInline() {
		ContentDisposition cd = new ContentDisposition("Attachment; filename=\"report 1.pdf\"");
		assertTrue(cd.isAttachment());
		assertEquals("report 1.pdf", cd.getFileName());
		// The disposition is lower-cased, and the filename is quoted because of its space.
		assertEquals("attachment;\r\n\tfilename=\"report 1.pdf\"", cd.toString());

		assertTrue(new ContentDisposition("").isInline());
		// A quoted string where the disposition is expected leaves it inline and skips the
		// parameters.
		cd = new ContentDisposition("\"x\"; filename=a");
		assertTrue(cd.isInline());
		assertNull(cd.getFileName());

		cd = new ContentDisposition();
		// Setting a filename on a default disposition makes it an attachment.
		cd.setFileName("a.txt");
		assertTrue(cd.isAttachment());
	}
}
