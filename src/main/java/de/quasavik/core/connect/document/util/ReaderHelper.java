package de.quasavik.core.connect.document.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * <p/>
 * Helfer-Klasse. Erzeugt einen gepufferten Reader für das angegebene
 * Encoding-Charset; für UTF-8 wird ein UnicodeReader verwendet.
 * </p>
 * 
 */
public class ReaderHelper {

  public ReaderHelper() {
  }

  public static final Reader createReader(InputStream deliveryIn, String charset) throws UnsupportedEncodingException {
    Reader reader;
    // Both the "UTF-8" and "UTF8" spellings, in any case, use UnicodeReader. A null charset
    // reaches InputStreamReader, which throws NullPointerException.
    if ("UTF-8".equalsIgnoreCase(charset) || "UTF8".equalsIgnoreCase(charset)) {
      reader = new UnicodeReader(deliveryIn, charset);
    }
    else {
      reader = new InputStreamReader(deliveryIn, charset);
    }
    
    return new BufferedReader(reader);
  }

}
