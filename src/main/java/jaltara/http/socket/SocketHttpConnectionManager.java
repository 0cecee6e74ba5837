/*
 * Pools open HTTP connections keyed by host, port and scheme. getConnection hands out a live,
 * unexpired pooled connection when one exists and builds a new one otherwise. releaseConnection
 * puts a connection back on its key's list, or closes it if forceClose is set or it is dead. All
 * pool state and the totalConnections count are guarded by the manager's own monitor.
 * getConnection runs housekeep at most once per housekeepDuration, or whenever the count exceeds
 * maxConnections, to drop idle or dead connections.
 */
package jaltara.http.socket;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketHttpConnectionManager extends HttpConnectionManager {
  private static Log log = LogFactory.getLog(SocketHttpConnectionManager.class);

  /**
   * Adds a timestamp, lastUsed, set at creation, which housekeep and getConnection compare against
   * keepAliveTimeout.
   */
  private class PooledConnection extends SocketHttpConnection {
    private long lastUsed;

    public PooledConnection(String url) throws UnknownHostException, IOException {
      super(url);
      updateLastUsed();
    }

    public void updateLastUsed() {
      lastUsed = System.currentTimeMillis();
    }

    public long getLastUsed() {
      return lastUsed;
    }
  }

  private Map<String, List<PooledConnection>> connections = new HashMap<String, List<PooledConnection>>(); // key=hostname|port|https
  private boolean forceClose = false;
  private boolean tcpNoDelay = true;
  private long lastHousekeep = 0;
  private long housekeepDuration = 5 * 60 * 1000;
  private volatile int maxConnections = 1000;
  private long keepAliveTimeout = 10 * 1000;
  private int soTimeout = -1;
  /**
   * Counts connections that were created and not yet closed, whether pooled or checked out. It
   * rises only in getConnection and falls wherever a connection is closed.
   */
  private volatile int totalConnections = 0;

  public long getKeepAliveTimeout() {
    return keepAliveTimeout;
  }

  public void setKeepAliveTimeout(long keepAliveTimeout) {
    this.keepAliveTimeout = keepAliveTimeout;
  }

  public boolean isForceClose() {
    return forceClose;
  }

  public void setForceClose(boolean forceClose) {
    this.forceClose = forceClose;
  }

  public boolean isTcpNoDelay() {
    return tcpNoDelay;
  }

  public void setTcpNoDelay(boolean tcpNoDelay) {
    this.tcpNoDelay = tcpNoDelay;
  }

  public int getSoTimeout() {
    return soTimeout;
  }

  public void setSoTimeout(int soTimeout) {
    this.soTimeout = soTimeout;
  }

  @Override
  public void closeAllConnections() {
    synchronized (this) {
      for (List<PooledConnection> list : connections.values())
        for (PooledConnection con : list) {
          try {
            con.close();
          } catch (Exception ex) {}
          totalConnections--;
        }
      connections.clear();
    }
  }

  public int getTotalConnection() {
    synchronized (this) {
      return totalConnections;
    }
  }

  private String generateLookupKey(String url) {
    try {
      URL xurl = new URL(url);
      String host = xurl.getHost();
      boolean https = "https".equalsIgnoreCase(xurl.getProtocol());
      int port = xurl.getPort();

      if (port == -1) {
        port = (https ? 443 : 80);
      }

      StringBuilder sb = new StringBuilder(host.length() + 8);
      sb.append(host);
      sb.append('|');
      sb.append(port);
      sb.append('|');
      sb.append(https ? '1' : '0');
      return sb.toString();
    } catch (MalformedURLException e) {
      log.error("Bad url : " + url, e);
      return null;
    }
  }

  @Override
  public void releaseConnection(HttpConnection conx) {
    PooledConnection con = (PooledConnection) conx;

    if (con == null)
      return;

    // A connection that is forced closed or already dead leaves the count instead of returning to
    // the pool.
    if (forceClose || con.isClosed() || !con.isConnected()) {
      if (!con.isClosed()) {
        try {
          con.close();
        } catch (Exception ex) {}
      }
      synchronized (this) {
        totalConnections--;
      }
      return;
    }

    String key = generateLookupKey(con.getUrl());

    synchronized (this) {
      List<PooledConnection> list = connections.get(key);
      if (null == list) {
        list = new ArrayList<PooledConnection>();
        connections.put(key, list);
      }

      list.add(con);
    }
  }

  // This is called under locked container
  public void housekeep() {
    synchronized (this) {
      // Once the count passes maxConnections, every pooled connection is closed, not just the idle
      // ones.
      boolean closeAll = (totalConnections > maxConnections);

      long curTime = System.currentTimeMillis();
      // Keys are copied first because empty lists are removed from the map inside the loop.
      String[] keys = connections.keySet().toArray(new String[0]);
      for (String key : keys) {
        List<PooledConnection> list = connections.get(key);
        Iterator<PooledConnection> it = list.iterator();
        while (it.hasNext()) {
          PooledConnection con = it.next();
          long elapsed = curTime - con.getLastUsed();
          if (closeAll || con.isClosed() || !con.isConnected() || elapsed > keepAliveTimeout) {
            try {
              con.close();
            } catch (Exception e) {
              log.error("Failed to close connection", e);
            } finally {
              // Removal sits in finally, so a connection whose close throws is still dropped and
              // uncounted.
              it.remove();
            }
            totalConnections--;
          }
        }

        if (list.isEmpty())
          connections.remove(key);
      }
    }
  }

  @Override
  public HttpConnection getConnection(String url) throws IOException {
    String key = generateLookupKey(url);

    synchronized (this) {
      long curTime = System.currentTimeMillis();

      // Do not let housekeep() called too often
      if (curTime - lastHousekeep >= housekeepDuration || totalConnections > maxConnections) {
        housekeep();
        lastHousekeep = curTime;
      }

      List<PooledConnection> list = connections.get(key);
      if (list != null) {
        while (!list.isEmpty()) {
          // Taking from index 0 reuses the earliest released connection; dead or expired ones are
          // closed and skipped until a live one is found.
          PooledConnection con = list.remove(0); // poll the connection

          if (con.isClosed() || !con.isConnected()) {
            con.close();
            totalConnections--;
            if (list.isEmpty())
              connections.remove(key);
            continue;
          }

          long elapsed = curTime - con.getLastUsed();
          if (elapsed >= keepAliveTimeout) {
            con.close();
            totalConnections--;
            if (list.isEmpty())
              connections.remove(key);
            continue;
          }

          // Pool settings are reapplied on every checkout, so changes made since the connection
          // was built take effect. A soTimeout of -1 leaves the socket's own timeout.
          con.setTcpNoDelay(tcpNoDelay);
          if (soTimeout != -1)
            con.setSoTimeout(soTimeout);
          return con;
        }
      }
    } // synchronized

    // Not found. Create new one. The time consuming operation done out side of synchronized block
    PooledConnection con = new PooledConnection(url);
    con.setTcpNoDelay(tcpNoDelay);
    if (soTimeout != -1)
      con.setSoTimeout(soTimeout);

    synchronized (this) {
      totalConnections++;
    }
    return con;
  }
}
