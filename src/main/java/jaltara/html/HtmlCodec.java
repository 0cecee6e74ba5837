package jaltara.html;

import org.apache.commons.text.StringEscapeUtils;

public class HtmlCodec
{
	/**
	 * Decodes named (HTML 4) and numeric character references; null gives null.
	 */
	public static String decode(String str)
	{
		return StringEscapeUtils.unescapeHtml4(str);
	}
}
