package jaltara.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class JsToolsTest {

	@Test
	public void encodedLiteralDecodesBack() {
		String s = "it's \"x\"\tend\n\u00e9\u0001\\";
		String js = JsTools.jsEncode(s, '\'');
		assertEquals("it\\'s \"x\"\\tend\\n\\u00E9\\u0001\\\\", js);
		assertEquals(s, JsTools.jsDecode(js));
		// only the chosen quote is escaped
		assertEquals("it's \\\"x\\\"", JsTools.jsEncode("it's \"x\"", '"'));
	}

	@Test
	public void decodeReadsHexEscapesAndKeepsMalformedOnes() {
		assertEquals("AB\b\r", JsTools.jsDecode("\\x41\\u0042\\b\\r"));
		// short or bad digits keep the letter and lose the backslash
		assertEquals("xZZ u12", JsTools.jsDecode("\\xZZ \\u12"));
		assertEquals("a", JsTools.jsDecode("a\\"));
	}

	@Test
	public void stringLiteralEndsAtItsClosingQuote() {
		assertEquals("a'bA", JsTools.decodeStringLiteral("'a\\'b\\x41' + x"));
		assertEquals("say \"hi\"\n", JsTools.decodeStringLiteral("\"say \\\"hi\\\"\\n\";"));
		assertEquals("B", JsTools.decodeStringLiteral("  '\\u0042'  "));
		assertEquals("'", JsTools.decodeStringLiteral("'"));
		// an unclosed literal runs to the end of the trimmed text
		assertEquals("abc", JsTools.decodeStringLiteral(" 'abc"));
	}
}
