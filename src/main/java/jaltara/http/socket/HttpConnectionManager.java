/*
 * Holds a replaceable process-wide manager that hands out connections by URL, takes them back when
 * callers finish, and closes them all. A socket-pooling manager is installed until
 * setDefaultInstance replaces it.
 */
package jaltara.http.socket;

import java.io.IOException;

public abstract class HttpConnectionManager {
  private static HttpConnectionManager DEFAULT_INSTANCE = new SocketHttpConnectionManager();

  public static HttpConnectionManager getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static void setDefaultInstance(HttpConnectionManager instance) {
    DEFAULT_INSTANCE = instance;
  }

  public abstract HttpConnection getConnection(String url) throws IOException;

  public abstract void releaseConnection(HttpConnection conn) throws IOException;

  public abstract void closeAllConnections() throws IOException;
}
