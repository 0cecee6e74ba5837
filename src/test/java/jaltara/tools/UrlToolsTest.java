/*
 * Tests URL handling: resolving relative links against a page address, splitting a Uri into its
 * parts, reading and building query parameters, comparing three text encodings, and reading the
 * redirect target of an HTML refresh meta tag. Each test calls the static UrlTools helpers or Uri
 * objects with fixed inputs and compares the results with literal strings. The tests share no
 * state and need no call order.
 */
package jaltara.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class UrlToolsTest {

	@Test
	public void makeAbsoluteResolvesLinkOfPage() {
		// The base directory is /a/b/, and ".." drops b, which gives /a/img/x.png with the query
		// kept as written.
		assertEquals("http://example.com/a/img/x.png?s=1",
				UrlTools.makeAbsolute("http://example.com/a/b/page.html", "../img/x.png?s=1"));
	}

	@Test
	public void uriParsesEveryPart() {
		Uri u = new Uri("https://h.example:8443/p/q?x=1&y=2#top");
		assertTrue(u.isAbsolute());
		assertEquals("https", u.getScheme());
		assertEquals("h.example", u.getHost());
		assertEquals(8443, u.getPort());
		assertEquals("/p/q", u.getRawPath());
		assertEquals("x=1&y=2", u.getRawQuery());
		assertEquals("top", u.getRawFragment());
		// Rebuilding the text gives the same string back, so parsing and printing round-trip.
		assertEquals("https://h.example:8443/p/q?x=1&y=2#top", u.toString());
		// a fragment without a query is not part of the path
		Uri f = new Uri("http://h/p#top");
		assertEquals("/p", f.getRawPath());
		assertEquals("top", f.getRawFragment());

		// a relative link has no scheme, host or port
		Uri r = new Uri("../d?q=1");
		assertFalse(r.isAbsolute());
		assertNull(r.getHost());
		// -1 marks that no port is present.
		assertEquals(-1, r.getPort());
		assertEquals("../d", r.getRawPath());
	}

	@Test
	public void resolveHandlesDotSegmentsRootAndAbsoluteLinks() {
		Uri base = new Uri("http://h:81/a/b/c");
		assertEquals("http://h:81/a/b/d", base.resolve(new Uri("./d")).toString());
		assertEquals("http://h:81/a/d", base.resolve(new Uri("../d")).toString());
		// "../" stops at the root
		assertEquals("http://h:81/x", base.resolve(new Uri("../../../../x")).toString());
		assertEquals("http://h:81/root?k=v", base.resolve(new Uri("/root?k=v")).toString());
		// a base without a path counts as "/"
		assertEquals("http://h/x", new Uri("http://h").resolve(new Uri("x")).toString());
		Uri abs = new Uri("ftp://o/z");
		// An absolute link comes back as the same object, not as a new Uri.
		assertSame(abs, base.resolve(abs));

		// an empty link stays on the page, spaces become '+'
		assertEquals("http://h/p?q=1", UrlTools.makeAbsolute("http://h/p?q=1", ""));
		// "x y" replaces the last segment b in the base path.
		assertEquals("http://h/a/x+y", UrlTools.makeAbsolute("http://h/a/b", "x y"));
		assertEquals("https://o.org/z", UrlTools.makeAbsolute("http://h/a/b", "https://o.org/z"));
	}

	@Test
	public void queryParametersAreDecodedAndBuilt() {
		Map<String, String> m = UrlTools.extractParameters("http://h/p?a=1&b=x%20y+z&a=2&c=");
		assertEquals(3, m.size());
		// "a" appears twice and the later value wins, so the map holds three keys.
		assertEquals("2", m.get("a"));
		assertEquals("x y z", m.get("b"));
		assertEquals("", m.get("c"));
		// without '?' the whole text is the query
		assertEquals("%", UrlTools.extractParameter("k=v&p=%25", "p"));
		// a bare flag has an empty value, and an empty query gives no parameters
		assertEquals("", UrlTools.extractParameter("http://h/p?debug&a=1", "debug"));
		assertEquals(0, UrlTools.extractParameters("http://h/p?").size());

		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("q", "a b&c=\u00e9");
		p.put("empty", null);
		// A null value is written as an empty string after '='. The character é becomes its two
		// UTF-8 bytes, and pairs keep the map's insertion order.
		assertEquals("q=a+b%26c%3D%C3%A9&empty=", UrlTools.buildParameters(p));
	}

	@Test
	public void encodingsDifferOnSpaceAndTilde() {
		// This encoder turns a space into '+' and escapes both '~' and '/'. The RFC 3986 one below
		// writes %20, leaves '~' as it is and escapes '+'.
		assertEquals("a+b%7E%C3%A9%2F", UrlTools.rawUrlEncode("a b~\u00e9/"));
		assertEquals("a%20b~%2B", UrlTools.urlEncodeRfc3986("a b~+"));
		assertEquals("a b~+", UrlTools.urlDecode("a+b%7E%2B"));
	}

	@Test
	public void refreshUrlIsReadFromMetaTag() {
		// The &amp; inside the attribute is decoded to a plain '&'.
		assertEquals("/next?a=1&b=2", UrlTools.getRefreshUrl(
				"<html><META HTTP-EQUIV=Refresh CONTENT=\"5; URL=/next?a=1&amp;b=2\"></html>"));
		// quotes written as entities are stripped
		assertEquals("http://x/y", UrlTools.getRefreshUrl(
				"<meta http-equiv=\"refresh\" content=\"0;url=&#39;http://x/y&#39;\">"));
		// A refresh tag with no URL gives an empty string, while a meta tag that is not a refresh
		// gives null.
		assertEquals("", UrlTools.getRefreshUrl("<meta http-equiv='refresh' content='5'>"));
		assertNull(UrlTools.getRefreshUrl("<meta name=\"x\" content=\"url=/no\">"));
	}
}
