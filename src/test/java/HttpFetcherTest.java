/*
 * Tests HttpFetcher.download against a local HTTP server that is started once before the tests and
 * stopped after them. The server sends a fixed 5000-byte body, either with a length or chunked,
 * and answers /missing with 404. The tests check that the body arrives whole, that a 404 gives
 * null, and that a port with no listener throws ConnectException.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * HttpFetcher.download through MicroEmulator's Connector against a server on 127.0.0.1. The
 * Connector needs no emulator context: its default ConnectorImpl serves http:// with
 * org.microemu.cldc.http.Connection, as in the running game.
 */
public class HttpFetcherTest {

  private static final byte[] BODY = new byte[5000];
  private static HttpServer server;
  private static String base;

  @BeforeClass
  public static void startServer() throws Exception {
    // Seed 1 gives the same bytes on every run, and random bytes make any lost or reordered byte
    // fail the array compare.
    new Random(1).nextBytes(BODY);
    // Port 0 lets the system choose a free port, so base below is built from the port actually
    // bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/missing")) {
          // A length of -1 sends no body at all.
          exchange.sendResponseHeaders(404, -1);
        } else {
          // length 0 makes the server answer chunked, without a Content-Length
          exchange.sendResponseHeaders(200, path.equals("/chunked") ? 0 : BODY.length);
          OutputStream out = exchange.getResponseBody();
          out.write(BODY);
          out.close();
        }
        exchange.close();
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  @Test
  public void bodyWithContentLength() {
    assertArrayEquals(BODY, HttpFetcher.download(base + "/file"));
  }

  @Test
  public void bodyWithoutContentLength() {
    assertArrayEquals(BODY, HttpFetcher.download(base + "/chunked"));
  }

  @Test
  public void notFoundGivesNull() {
    assertNull(HttpFetcher.download(base + "/missing"));
  }

  @Test
  public void closedPortThrows() throws Exception {
    // Binding to port 0 and closing at once leaves a port that was free a moment ago and now has
    // no listener, so the connect is refused.
    ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    final int port = socket.getLocalPort();
    socket.close();
    assertThrows(ConnectException.class, new org.junit.function.ThrowingRunnable() {
      public void run() {
        HttpFetcher.download("http://127.0.0.1:" + port + "/file");
      }
    });
  }
}
