package jaltara.http.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpSocketFactoryTest {

	@Test
	public void plainSocketUsesThreadBindPoint() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		// a free loopback port for the client end
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int localPort = probe.getLocalPort();
		probe.close();
		SocketAddress prev = HttpSocketBindPoint.setBindPoint(new InetSocketAddress("127.0.0.1", localPort));
		try {
			Socket s = HttpSocketFactory.getDefaultInstance().newSocket("127.0.0.1", server.getAddress().getPort(), false);
			try {
				assertEquals(localPort, s.getLocalPort());
				OutputStream out = s.getOutputStream();
				out.write("GET / HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				String status = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine();
				assertTrue(status.startsWith("HTTP/1.1 204"), status);
			} finally {
				s.close();
			}
		} finally {
			HttpSocketBindPoint.setBindPoint(prev);
			server.stop(0);
		}
	}

	@Test
	public void failedConnectUsesTimeoutAndClosesSocket() throws Exception {
		final Socket[] made = new Socket[1];
		final int[] timeout = { -2 };
		HttpSocketFactory factory = new HttpSocketFactory() {
			public Socket createSocket() {
				return made[0] = new Socket() {
					public void connect(SocketAddress endpoint, int millis) throws IOException {
						timeout[0] = millis;
						super.connect(endpoint, millis);
					}
				};
			}
		};
		factory.setConnectTimeout(1500);
		// a loopback port that nothing listens on
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = probe.getLocalPort();
		probe.close();
		assertThrows(ConnectException.class, () -> factory.newSocket("127.0.0.1", port, false));
		assertEquals(1500, timeout[0]);
		assertTrue(made[0].isClosed());
	}

	@Test
	public void threadBindingsStayOnTheirThread() throws Exception {
		HttpSocketFactory shared = HttpSocketFactory.getDefaultInstance();
		HttpSocketFactory mine = new HttpSocketFactory();
		assertNull(HttpSocketFactory.bindToThread(mine));
		SocketAddress prev = HttpSocketBindPoint.setBindPoint(new InetSocketAddress("127.0.0.1", 0));
		try {
			assertSame(mine, HttpSocketFactory.getDefaultInstance());
			final Object[] other = new Object[2];
			Thread t = new Thread(() -> {
				other[0] = HttpSocketFactory.getDefaultInstance();
				other[1] = HttpSocketBindPoint.getBindPoint();
			});
			t.start();
			t.join();
			assertSame(shared, other[0]);
			assertNull(other[1]);
		} finally {
			HttpSocketBindPoint.setBindPoint(prev);
			assertSame(mine, HttpSocketFactory.bindToThread(null));
		}
		assertSame(shared, HttpSocketFactory.getDefaultInstance());
	}
}
