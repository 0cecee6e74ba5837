/*
 * Opens client sockets to a host and port, plain or TLS, applying the current thread's local bind
 * address and a connect timeout. A factory bound to the current thread overrides the process-wide
 * default. For TLS it turns on HTTPS host name checking and completes the handshake before
 * returning. Any socket that fails is closed before the exception propagates.
 */
package jaltara.http.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpSocketFactory {
  private static HttpSocketFactory DEFAULT_INSTANCE = new HttpSocketFactory();
  /**
   * Per-thread override that getDefaultInstance checks before falling back to the shared default.
   */
  private static ThreadLocal<HttpSocketFactory> threadInstance = new ThreadLocal<HttpSocketFactory>();
  
  private static Log log = LogFactory.getLog(HttpSocketFactory.class);

  // -1 means infinity timeout. 20s by default
  private int connectTimeout = 20000; 

  public int getConnectTimeout() {
	return this.connectTimeout;
  }
  
  public void setConnectTimeout(int connectTimeout) {
	this.connectTimeout = connectTimeout;
  }
  
  public static HttpSocketFactory getDefaultInstance() {
    HttpSocketFactory sf = threadInstance.get();
    return (null == sf ? DEFAULT_INSTANCE : sf);
  }

  public static void setDefaultInstance(HttpSocketFactory instance) {
    DEFAULT_INSTANCE = instance;
  }

  /**
   * Passing null clears the override, and the returned previous factory lets callers restore it.
   */
  public static HttpSocketFactory bindToThread(HttpSocketFactory instance) {
    HttpSocketFactory prev = threadInstance.get();
    threadInstance.set(instance);
    return prev;
  }

  public Socket createSocket() throws IOException {
    return new Socket();
  }

  public SSLSocket createSSLSocket() throws IOException {
    SSLSocketFactory socketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();

    return (SSLSocket)socketFactory.createSocket();
  }

  public Socket newSocket(String host, int port, boolean https) throws UnknownHostException, IOException {
    // Building the address resolves the host name; if the name cannot be resolved, connect fails
    // with UnknownHostException.
    InetSocketAddress sa = new InetSocketAddress(host, port);

    if (!https) {
      Socket socket = createSocket();
      try {
        SocketAddress bindPoint = HttpSocketBindPoint.getBindPoint();
        if (bindPoint != null) {
          // Binding must come before connect, because a connected socket cannot be rebound.
          socket.bind(bindPoint);
        }
        
        // A value of -1 waits without limit; any other value is passed as milliseconds, and the
        // socket API also treats 0 as no limit.
        if (this.connectTimeout == -1)
          socket.connect(sa);
        else
          socket.connect(sa, this.connectTimeout);
        return socket;
      } catch (IOException e) {
        // A socket that fails to bind or connect is closed, not leaked.
        socket.close();
        throw e;
      }
    } else {
      SSLSocket socket = createSSLSocket();
      try {
        SSLParameters sslParams = socket.getSSLParameters();
        // Makes the handshake check the server certificate against the host name, as HTTPS
        // requires.
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(sslParams);
        
        SocketAddress bindPoint = HttpSocketBindPoint.getBindPoint();
        if (bindPoint != null) {
          socket.bind(bindPoint);
        }
        
        if (this.connectTimeout == -1)
          socket.connect(sa);
        else
          socket.connect(sa, this.connectTimeout);
          
        socket.setUseClientMode(true);
        // Handshaking here makes TLS failures surface from newSocket rather than on the first read
        // or write.
        socket.startHandshake();
        return socket;
      } catch (IOException e) {
        // A socket whose connect or handshake fails is closed, not leaked.
        socket.close();
        throw e;
      }
    }
  }
}
