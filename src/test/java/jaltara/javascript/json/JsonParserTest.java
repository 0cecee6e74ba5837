/*
 * Tests a lenient JSON reader and the text written by JsonValue.toString. Most checks build a
 * fresh parser over a string through the parse helper, read one value, and then inspect the tree,
 * its written text, or the exception thrown. The inputs cover unquoted and single-quoted names,
 * trailing commas, upper-case literals, how numbers are typed, string escapes, input that ends
 * early, and syntax errors.
 */
package jaltara.javascript.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class JsonParserTest {

	private static JsonValue parse(String s) throws Exception {
		return new JsonParser(s).readValue();
	}

	@Test
	public void parsesLenientTextAndWritesItBack() throws Exception {
		// The input has an unquoted name, single-quoted strings, upper-case TRUE and NULL, and
		// trailing commas in both the array and the object, and all of them are accepted.
		JsonValue v = parse("{name:'Ann', \"age\": 3, ok:TRUE, n:NULL, tags:['a',\"b\",],}");
		assertEquals(JsonValueType.Object, v.getValueType());
		assertEquals("Ann", v.getStringMember("name"));
		assertEquals(3, v.getIntMember("age"));
		assertTrue(v.getBooleanMember("ok"));
		// A null member is the shared JsonValue.NULL instance, so it is checked by identity.
		assertSame(JsonValue.NULL, v.getMember("n"));
		assertEquals(2, v.getMember("tags").size());
		assertEquals("b", v.getMember("tags").get(1).getStringValue());

		// Round trip: the written text must parse back to the same five members.
		JsonValue again = parse(v.toString());
		assertEquals(5, again.getMemberNames().size());
		assertEquals("a", again.getMember("tags").get(0).getStringValue());
		// Each member goes on its own line with a one-space indent, and CRLF ends every line,
		// including the one after the closing brace.
		assertEquals("{\r\n \"a\": 1\r\n}\r\n", parse("{a:1}").toString());
	}

	@Test
	public void numbersStayIntUnlessFractionExponentOrTooBig() throws Exception {
		// The trailing '+' adds no element, so the array has five entries.
		JsonValue a = parse("[7, -2, 2.0, -3e2, 3000000000, +]");
		assertEquals(5, a.size());
		// 7 and -2 stay integers and 2.0 stays a fraction, while -3e2 becomes a double because of
		// its exponent. 3000000000 is above the int range, so it prints as 3.0E9.
		assertEquals("7", a.get(0).getStringValue());
		assertEquals("-2", a.get(1).getStringValue());
		assertEquals("2.0", a.get(2).getStringValue());
		assertEquals(-300.0, a.get(3).getDoubleValue());
		assertEquals("3.0E9", a.get(4).getStringValue());
	}

	@Test
	public void stringEscapesAreReadAndWritten() throws Exception {
		assertEquals("it's AB\n\"", parse("'it\\'s \\x41\\u0042\\n\"'").getStringValue());
		// unterminated string keeps what was read
		assertEquals("abc", parse("\"abc").getStringValue());
		assertEquals("\"a\\\"b\\n\\u00E9\"", new JsonValue("a\"b\n\u00e9").toString());
	}

	@Test
	public void objectEndingAtEofKeepsItsMembers() throws Exception {
		assertEquals(0, parse("{").getMemberNames().size());
		// A comma followed by end of input keeps the member already read.
		assertEquals("{\r\n \"a\": 1\r\n}\r\n", parse("{\"a\":1,").toString());
	}

	@Test
	public void syntaxErrorsThrow() {
		JsonParserException e = assertThrows(JsonParserException.class, () -> parse("{a 1}"));
		assertEquals("Expecting ':'", e.getMessage());
		e = assertThrows(JsonParserException.class, () -> parse("{a:1 b:2}"));
		assertEquals("Expecting ','", e.getMessage());
		// EOF inside an array, or after an object member's name
		assertThrows(JsonParserException.class, () -> parse("[1, 2"));
		// A name followed by end of input throws, unlike end of input right after '{' or after a
		// comma.
		assertThrows(JsonParserException.class, () -> parse("{\"a\""));
		// bare words other than null, true, false
		assertThrows(UnsupportedOperationException.class, () -> parse("{a:yes}"));
	}
}
