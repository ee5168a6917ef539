package de.quasavik.core.connect.document.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Ein Reader, der ein Byte-Order-Mark (U+FEFF) am Anfang des Streams überliest.
 */
public class UnicodeReader extends Reader {

  private final InputStreamReader reader;

  private boolean started = false;

  public UnicodeReader(InputStream in, String charset) throws UnsupportedEncodingException {
    reader = new InputStreamReader(in, charset);
  }

  public int read(char[] cbuf, int off, int len) throws IOException {
    int n = reader.read(cbuf, off, len);
    if (!started && n > 0) {
      started = true;
      if (cbuf[off] == '\uFEFF') {
        System.arraycopy(cbuf, off + 1, cbuf, off, n - 1);
        return n == 1 ? read(cbuf, off, len) : n - 1;
      }
    }
    return n;
  }

  public void close() throws IOException {
    reader.close();
  }
}
