/*
 * Describes a connection tied to a URL that exposes its byte streams, open and closed state, and
 * socket read timeout, and can be closed.
 */
package jaltara.http.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public interface HttpConnection {

  void close() throws IOException;

  boolean isConnected();

  boolean isClosed();

  String getUrl();

  InputStream getInputStream();

  OutputStream getOutputStream();

  int getSoTimeout() throws SocketException;

  void setSoTimeout(int timeout) throws SocketException;
}
