/*
 * Helpers for URL strings. They pull the target out of an HTML meta refresh tag, apply form-style
 * UTF-8 encoding and decoding, and resolve a possibly relative link against a base through Uri.
 * They also split a query string into a map and build one back. makeAbsolute depends on Uri
 * parsing and resolution, and extractParameter depends on extractParameters, which in turn uses
 * urlDecode.
 */
package jaltara.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jaltara.html.HtmlCodec;

public class UrlTools {
	/**
	 * REDIRECT_REGEX finds the first meta tag whose http-equiv is refresh; METAREFRESH_REGEX then
	 * reads the url= value up to a raw quote or '>'.
	 */
	private static Pattern REDIRECT_REGEX = Pattern
			.compile(
					"(<meta[^>]*http-equiv\\s*=\\s*[\"']?refresh[\"'>]?[^>]*>)",
					Pattern.CASE_INSENSITIVE + Pattern.DOTALL + Pattern.MULTILINE);
	private static Pattern METAREFRESH_REGEX = Pattern.compile(
			"url\\s*=\\s*([^\"'>]*)", Pattern.CASE_INSENSITIVE + Pattern.DOTALL
					+ Pattern.MULTILINE);

	/**
	 * Returns null when no refresh meta tag is found, an empty string when the tag has no url=
	 * part, and otherwise the HTML-decoded URL with surrounding quotes removed.
	 */
	public static String getRefreshUrl(String refreshString) {
		Matcher match = REDIRECT_REGEX.matcher(refreshString);
		if (!match.find())
			return null;

		refreshString = match.group(1);
		match = METAREFRESH_REGEX.matcher(refreshString);
		if (!match.find())
			return "";

		String url = HtmlCodec.decode(match.group(1).trim());
		int n = url.length();
		// The regex stops at raw quotes, so a leading quote here can only come from HTML decoding;
		// it is removed, and the last character is removed too when it is the same quote.
		if (n > 0) {
			char c = url.charAt(0);
			if (c == '\'' || c == '\"') {
				if (c == url.charAt(n - 1))
					url = url.substring(1, n - 1);
				else
					url = url.substring(1);
			}
		}
		return url;
	}

	/**
	 * URLDecoder also turns '+' into a space; when the charset is unsupported, the input is
	 * returned unchanged.
	 */
	public static String urlDecode(String url) {
		try {
			return URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}
	
	public static String urlEncode(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	/**
	 * Turns each space into '+', the form-encoded space, and encodes nothing else.
	 */
	protected static String fixUrlSpaces(String url) {
		return url.replace(' ', '+');
	}

	public static String makeAbsolute(String absolute, String relative) {
		if (StringTools.isNullOrEmpty(relative))
			relative = absolute;
		absolute = fixUrlSpaces(absolute);
		relative = fixUrlSpaces(relative);
		Uri absoluteUri = new Uri(absolute);
		Uri relativeUri = Uri.create(relative);
		if (relativeUri.isAbsolute())
			return relativeUri.toString();
		else
			return absoluteUri.resolve(relativeUri).toString();
	}

	public static Map<String, String> extractParameters(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Only the text after the first '?' is parsed; without a '?' the whole string is treated
		// as the query, and a '#' part stays inside the last value.
		int i = url.indexOf('?');
		if (i != -1) {
			url = url.substring(i + 1);
		}
		String[] parts = url.split("&");
		for (String s: parts) {
			// Empty parts are skipped, and a part without '=' is a bare flag with an empty value.
			// A duplicate key keeps the last value.
			if (s.length() == 0)
				continue;
			int j = s.indexOf('=');
			String key = UrlTools.urlDecode(j == -1 ? s : s.substring(0, j));
			String val = j == -1 ? "" : UrlTools.urlDecode(s.substring(j + 1));
			map.put(key, val);
		}
		return map;
	}

	/**
	 * A null value is written as "key=" with nothing after it; pair order follows the map's
	 * iteration order.
	 */
	public static String buildParameters(Map<String, String> parameters) {
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, String> me : parameters.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			String value;
			sb.append(UrlTools.urlEncode(me.getKey()));
			sb.append('=');
			if ((value = me.getValue()) != null) {
				sb.append(UrlTools.urlEncode(value));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null when the parameter is absent and an empty string for a bare flag.
	 */
	public static String extractParameter(String url, String param) {
		Map<String, String> map = extractParameters(url);
		return map.get(param);
	}
	
	/**
	 * Percent-encodes the UTF-8 bytes, leaving letters, digits and . - * _ unchanged and writing
	 * spaces as '+'; when nothing changed, the original string object is returned.
	 */
	public static String rawUrlEncode(String str) {
		boolean modified = false;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			int n = bytes.length;
			StringBuilder sb = new StringBuilder(n);
			for(int i = 0; i < n; i++) {
				byte b = bytes[i];
				// Bytes of multi-byte UTF-8 characters are negative in Java, so they never fall in
				// these ranges and are always escaped.
				if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || (b == '.') || (b == '-') || (b == '*') || (b == '_')) 
					sb.append((char) (b & 0xFF));
				else if (b == 0x20) {
					sb.append('+');  // we use + instead of %20
					modified = true;
				}
				else {
					sb.append('%');
					sb.append(StringTools.byte2hex(b));
					modified = true;
				}
			}
			return modified ? sb.toString() : str;
		} catch (UnsupportedEncodingException ex) {}
		return str;
	}
	
	/**
	 * Turns URLEncoder output into RFC 3986 style: a '+' can only be an encoded space, because a
	 * literal plus is already %2B, so it becomes %20, and an encoded tilde is restored.
	 */
	public static String urlEncodeRfc3986(String str) {
		String s = urlEncode(str);
		s = s.replace("+", "%20");
		s = s.replace("%7E", "~");
		return s;
	}
}
