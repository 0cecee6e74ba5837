/*
 * Holds a replaceable process-wide factory, initially SocketHttpRequestorFactory, which creates a
 * requestor for a URI and an HttpState.
 */
package jaltara.http;

import java.io.IOException;

import jaltara.http.socket.SocketHttpRequestorFactory;

public abstract class HttpRequestorFactory {
	
	private static HttpRequestorFactory DEFAULT_INSTANCE = new SocketHttpRequestorFactory();

	public abstract HttpRequestor newRequestor(String uri, HttpState state) throws IOException;

	public static HttpRequestorFactory getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static void setDefaultInstance(HttpRequestorFactory instance) {
		DEFAULT_INSTANCE = instance;
	}
	
}
