/*
 * Sends one HTTP request through HttpURLConnection and exposes the response, with its own cookie
 * handling, body decompression and redirect following. Callers set the method, headers and timeout
 * on the current connection, then call sendRequest. It writes the collected requestHeaders, the
 * cookie string from the shared HttpState and any post data, reads the status, stores Set-Cookie
 * values back into the state and wraps the response stream. On a 301, 302, 303 or 307 with a
 * Location header, it drains and closes the response, replaces the connection through init and
 * recurses with no body until the redirect budget is spent. The getters read the latest
 * connection, so they reflect the last hop.
 */
package jaltara.http.urlconnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.InflaterInputStream;

import jaltara.http.Cookie;
import jaltara.http.HttpException;
import jaltara.http.HttpHeader;
import jaltara.http.HttpHeaders;
import jaltara.http.HttpRequestor;
import jaltara.http.HttpState;
import jaltara.http.IPostData;
import jaltara.http.stream.EchoInputStream;
import jaltara.http.stream.GZIPInputStream2;
import jaltara.tools.StringTools;
import jaltara.tools.Uri;
import jaltara.tools.UrlTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UrlHttpRequestor implements HttpRequestor {

	private static Log log = LogFactory.getLog(UrlHttpRequestor.class);
	
	/**
	 * Replaced on each redirect hop; every getter reads the current one.
	 */
	private HttpURLConnection urlConnection;
	private String url;
	private HttpState state;
	/**
	 * Set only by sendRequest, so it is null before the first request.
	 */
	private InputStream in;
	/**
	 * How many further hops sendRequest may follow before it returns the redirect status itself.
	 */
	private int maxRedirects = 10;
	private HttpHeaders requestHeaders = new HttpHeaders();
	
	/**
	 * Protected factory that subclasses can override to supply another connection; the 20-second
	 * connect timeout applies to every hop.
	 */
	protected HttpURLConnection createHttpUrlConnection(String url) throws IOException {
		URL parsedUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) parsedUrl.openConnection();
		connection.setConnectTimeout(20000);
		return connection;
	}
	
	public UrlHttpRequestor(String url, HttpState state) throws IOException {
		init(url, state);
	}
	
	/**
	 * Also called on each redirect, so a fresh connection replaces the old one while
	 * requestHeaders, state and the read timeout carry over.
	 */
	private void init(String url, HttpState state) throws IOException {
		this.url = url;
		this.state = state;
		HttpURLConnection previous = this.urlConnection;
		this.urlConnection = createHttpUrlConnection(url);
		if (previous != null) {
			this.urlConnection.setReadTimeout(previous.getReadTimeout());
		}
	}

	public void addRequestHeader(String name, String value) {
		requestHeaders.add(name, value);
	}

	public void close() {
		urlConnection.disconnect();
	}

	public long getContentLength() {
		return urlConnection.getContentLength();
	}

	public String getCurrentUrl() {
		return url;
	}

	public InputStream getInputStream() {
		return in;
	}

	public String getResponseHeader(String name) {
		return urlConnection.getHeaderField(name);
	}
	
	public Collection<String> getResponseHeaderNames() {
		return urlConnection.getHeaderFields().keySet();
	}

	/**
	 * Walks header keys by index from 1 until the first null key and collects every value whose
	 * name matches case-insensitively, so repeated headers such as Set-Cookie all come back.
	 */
	public List<String> getResponseHeaders(String name) {
		ArrayList<String> al = new ArrayList<String>();
		int i = 1;
		while (true) {
			String hname = urlConnection.getHeaderFieldKey(i);
			if (hname == null)
				break;
			if (name.equalsIgnoreCase(hname)) {
				al.add(urlConnection.getHeaderField(i));
			}
			i++;
		}
		return al;
	}

	public HttpState getState() {
		return state;
	}

	/**
	 * Returns -1 instead of throwing when the response code cannot be read; the error is only
	 * logged.
	 */
	public int getStatusCode() {
		try {
			return urlConnection.getResponseCode();
		} catch (IOException e) {
			log.error("Failed to get response code", e);
		}
		return -1;
	}

	public String getStatusResult() {
		try {
			return urlConnection.getResponseMessage();
		} catch (IOException e) {
			log.error("Failed to get response code", e);
		}
		return null;
	}

	public int sendRequest(IPostData postData) throws HttpException, IOException {
		return sendRequest(postData, maxRedirects);
	}

	private int sendRequest(IPostData postData, int remainingRedirects) throws HttpException, IOException {
		// Redirects are followed below rather than by the connection, so cookies and the Referer
		// header are handled on each hop.
		urlConnection.setInstanceFollowRedirects(false);
		// The headers are added again on every hop because each hop uses a new connection.
		for (HttpHeader header : requestHeaders) {
			urlConnection.addRequestProperty(header.getName(), header.getValue());
		}
		if (state != null) {
			String cs = state.getCookieString(url);
			if (!StringTools.isNullOrEmpty(cs)) {
				urlConnection.setRequestProperty("Cookie", cs);
			}
		}
		urlConnection.setDoInput(true);
		if (postData != null) {
			urlConnection.setDoOutput(true);
			// -1 means the length is unknown, so no Content-Length header is set.
			long n = postData.getLength();
			if (n != -1) {
				urlConnection.setRequestProperty("Content-Length", Long.toString(n));
			}
			OutputStream out = urlConnection.getOutputStream();
			try {
				// With debug logging on, the body is buffered first so its size can be logged
				// before it is written.
				if (log.isDebugEnabled()) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					postData.write(baos);
					byte[] ba = baos.toByteArray();
					log.debug("SEND REQUEST BODY: " + ba.length + " bytes");
					out.write(ba);
				} else {
					postData.write(out);
				}
			} finally {
				out.close();
			}
		}
		// Reading the response code sends the request and waits for the status.
		int res = urlConnection.getResponseCode();
		List<String> csl = getResponseHeaders("Set-Cookie");
		if (state != null) {
			for (String cs : csl) {
				// Each cookie is bound to the URL of this hop, not the one the request started
				// from.
				state.addCookie(new Cookie(cs, Uri.create(url)));
			}
		}
		// An error status has its body on the error stream; getInputStream would throw.
		in = res >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
		if (in == null) {
			// no error data was sent
			in = new ByteArrayInputStream(new byte[0]);
		}
		// Decompresses by Content-Encoding, checking for gzip before deflate.
		String cencoding = getResponseHeader("Content-Encoding");
		if (cencoding != null) {
			cencoding = cencoding.toLowerCase();
			if (cencoding.contains("gzip")) {
				in = new GZIPInputStream2(in);
			} else if (cencoding.contains("deflate")) {
				in = new InflaterInputStream(in);
			}
		}
		// In debug mode, the response bytes are also echoed to standard output as they are read.
		if (log.isDebugEnabled()) {
			in = new EchoInputStream(in, System.out);
		}

		// Follow redirects without post data, draining the current response first
		if (res == 301 || res == 302 || res == 303 || res == 307) {
			String newurl = getResponseHeader("Location");
			if (!StringTools.isNullOrEmpty(newurl)) {
				newurl = UrlTools.makeAbsolute(url, newurl.trim());
				if (remainingRedirects > 0) {
					long clen = getContentLength();
					InputStream resStream = getInputStream();
					// The buffer is the content length when that is known and at most 1024,
					// otherwise 1024; e.g. a length of 300 gives 300 and an unknown length of -1
					// gives 1024.
					int chunksize = (clen < 0 || clen > 1024) ? 1024 : (int) clen;
					ByteArrayOutputStream baos = new ByteArrayOutputStream(chunksize);
					byte buf[] = new byte[chunksize];
					int read = 0;
					// Reads the body until read returns -1 or 0, so the old response is consumed
					// before its connection is closed.
					do {
						read = resStream.read(buf, 0, buf.length);
						if (read < 0) {
							break;
						}
						baos.write(buf, 0, read);
					} while (read > 0);
					resStream.close();
					urlConnection.disconnect();
					String oldurl = this.url;
					// init carries over the read timeout, and requestHeaders carry over too, with
					// Referer set to the old URL and Content-Type removed because the next hop
					// sends no body.
					init(newurl, this.state);
					setRequestHeader("Referer", oldurl);
					requestHeaders.remove("Content-Type");
					// Post data is null on the recursive call, and the new connection is created
					// without setMethod, so it keeps the connection's default method.
					return sendRequest(null, remainingRedirects - 1);
				}
			}
		}
		return res;
	}

	/**
	 * Ignored by this class.
	 */
	public void setHttpVersion(String version) {
	}

	public void setMaxRedirects(int max) {
		maxRedirects = max;
	}

	public void setMethod(String method) {
		try {
			urlConnection.setRequestMethod(method);
		} catch (ProtocolException e) {
			log.error("Failed to set request method : "+method, e);
		}
	}

	public void setRequestHeader(String name, String value) {
		requestHeaders.set(name, value);
	}

	/**
	 * Ignored by this class.
	 */
	public void setSkipContinue(boolean skipContinueCode) {
	}

	/**
	 * Applies to the current connection; init copies it to each later hop.
	 */
	public void setTimeout(int millis) {
		urlConnection.setReadTimeout(millis);
	}

	protected HttpURLConnection getUrlConnection() {
		return urlConnection;
	}

	protected void setUrlConnection(HttpURLConnection urlConnection) {
		this.urlConnection = urlConnection;
	}
}
