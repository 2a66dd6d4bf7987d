/*
 * Fetches a URL over HttpConnection and collects the whole body in memory. It returns null if no
 * connection object is made or the status is not 200. Any exception, checked or not, goes back to
 * the caller unwrapped.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher {

  public static byte[] download(String urlString) {
    try {
      HttpConnection con = (HttpConnection)Connector.open(urlString);
      if (con == null) {
        return null;
      }
      if (con.getResponseCode() != 200) {
        con.close();
        return null;
      }
      long length = con.getLength();
      InputStream stream = con.openInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      long offset = 0;
      int read;
      // An unknown length (-1) reads until end of stream. A known length reads exactly that many
      // bytes, and each request is cut so it never asks past the end.
      while (length < 0 || offset < length) {
        int chunk = buffer.length;
        if (length >= 0 && length - offset < chunk) {
          chunk = (int)(length - offset);
        }
        read = stream.read(buffer, 0, chunk);
        if (read == -1) {
          break;
        }
        out.write(buffer, 0, read);
        offset += read;
      }
      byte[] bytes = out.toByteArray();
      stream.close();
      con.close();
      return bytes;
    } catch (Throwable thrown) {
      // rethrowUnchecked always throws, so the throw here only lets the method end without a
      // return value.
      throw rethrowUnchecked(thrown);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
