/*
 * Declares one HTTP exchange: setters and header methods configure the request, sendRequest
 * transmits it with an IPostData body, and the getters read back the status, response headers,
 * body stream and URL. Cookies are held in the HttpState returned by getState, which
 * HttpRequestorFactory passes in when it creates a requestor.
 */
package jaltara.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public interface HttpRequestor {

	public static final String HTTP_1_0 = "HTTP/1.0";
	public static final String HTTP_1_1 = "HTTP/1.1";
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_PUT = "PUT";
	public static final String METHOD_DELETE = "DELETE";

	public HttpState getState();
	public void close();

	public void setMethod(String method);
	public void setHttpVersion(String httpVersion);
	public void setTimeout(int timeout);
	public void setMaxRedirects(int maxRedirects);
	public void setSkipContinue(boolean skipContinue);
	public void addRequestHeader(String name, String value);
	public void setRequestHeader(String name, String value);

	public int sendRequest(IPostData postData) throws HttpException, IOException;

	public String getResponseHeader(String name);
	public List<String> getResponseHeaders(String name);
	public Collection<String> getResponseHeaderNames();
	public int getStatusCode();
	public String getStatusResult();
	public InputStream getInputStream();
	public String getCurrentUrl();
	public long getContentLength();
	
}
