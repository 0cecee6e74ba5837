/*
 * Keeps a per-thread local address that HttpSocketFactory binds new sockets to; null means no
 * binding.
 */
package jaltara.http.socket;

import java.net.SocketAddress;

public class HttpSocketBindPoint {

  // by default not binded
  private static ThreadLocal<SocketAddress> tl = new ThreadLocal<SocketAddress>();

  public static SocketAddress getBindPoint() {
    return tl.get();
  }

  /**
   * Returns the previous value so a caller can restore it after a scoped change.
   */
  public static SocketAddress setBindPoint(SocketAddress bindPoint) {
    SocketAddress prev = tl.get();
    tl.set(bindPoint);
    return prev;
  }

}
