/*
 * Checks that the writer appends every print and write straight into the caller's StringBuilder,
 * so the builder shows the output with no flush, and that clearBuffer empties that same builder.
 */
package jaltara.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class StringBuilderJspWriterTest {

	@Test
	public void writesStraightIntoBuilder() throws Exception {
		StringBuilder sb = new StringBuilder("<");
		StringBuilderJspWriter w = new StringBuilderJspWriter(sb);
		w.print("a");
		w.print(1);
		w.print(true);
		w.write("xbcx".toCharArray(), 1, 2);
		// no flush needed
		assertEquals("<a1truebc", sb.toString());
		w.println('!');
		assertEquals("<a1truebc!" + System.getProperty("line.separator"), sb.toString());

		// clearBuffer also drops the "<" the builder held before the writer existed.
		w.clearBuffer();
		w.print(2.5);
		assertEquals("2.5", sb.toString());
	}
}
