package jaltara.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

public class CookieTest {

	@Test
	public void storedCookiesBuildHeaderForUrl() {
		HttpState state = new HttpState();
		state.addCookie(new Cookie("sid=abc; Path=/app; Domain=example.com", "http://www.example.com/app/login"));
		state.addCookie(new Cookie("lang=en", "http://www.example.com/app/login"));
		assertEquals("sid=abc; lang=en", state.getCookieString("http://WWW.example.com/app/cart?id=1"));
		assertEquals("sid=abc", state.getCookieString("http://shop.example.com/app"));
		assertEquals("lang=en", state.getCookieString("http://www.example.com"));
	}

	@Test
	public void domainNotCoveringHostIsIgnored() {
		Cookie foreign = new Cookie("t=1; domain=example.com", "http://evil.test/");
		assertEquals(".evil.test", foreign.getDomain());
		// a bare suffix without the dot is not a match either
		assertEquals(".notexample.com", new Cookie("t=2; Domain=example.com", "http://notexample.com/").getDomain());
		HttpState state = new HttpState();
		state.addCookie(foreign);
		assertEquals("", state.getCookieString("http://example.com/"));
		assertEquals("t=1", state.getCookieString("http://evil.test/"));
	}

	@Test
	public void sameDomainPathAndNameReplaces() {
		String url = "http://example.com/x/y";
		HttpState state = new HttpState();
		state.addCookie(new Cookie("a=1", url));
		state.addCookie(new Cookie("b=1", url));
		state.addCookie(new Cookie("a=2; path=/", "http://EXAMPLE.com/"));
		state.addCookie(new Cookie("a=3; path=/x", url));
		state.addCookie(new Cookie("A=4", url));
		assertEquals(4, state.getCookies().length);
		assertEquals("a=2; b=1; a=3; A=4", state.getCookieString(url));
		assertEquals("a=2; b=1; A=4", state.getCookieString("http://example.com/y"));
	}

	@Test
	public void expiredCookieIsNotSent() {
		String url = "http://example.com/";
		HttpState state = new HttpState();
		state.addCookie(new Cookie("a=1", url));
		state.addCookie(new Cookie("a=; Expires=Thu, 01 Jan 1970 00:00:00 GMT", url));
		state.addCookie(new Cookie("b=2; expires=Fri, 31-Dec-2099 23:59:59 GMT", url));
		// an unreadable date keeps the default lifespan
		state.addCookie(new Cookie("c=3; expires=soon", url));
		assertEquals("b=2; c=3", state.getCookieString(url));
	}

	@Test
	public void expiresParsesRightOnManyThreads() throws Exception {
		final long expected = new Cookie("a=1; expires=Fri, 31-Dec-2099 23:59:59 GMT", "http://h/").getExpires();
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 2000; i++) {
					if (new Cookie("a=1; expires=Fri, 31-Dec-2099 23:59:59 GMT", "http://h/").getExpires() != expected)
						wrong.incrementAndGet();
				}
			});
			threads[t].start();
		}
		for (Thread t : threads)
			t.join();
		assertEquals(0, wrong.get());
	}
}
