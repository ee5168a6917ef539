package de.quasavik.core.connect.transfer.https;

import java.io.InputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * Implementierung der Klasse org.apache.http.entity.mime.content.InputStreamBody,
 * bei der der Transfer-Encoding gesetzt werden kann.
 */
public class ConnectInputStreamBody extends InputStreamBody {

  private String transferEncoding = null;

  /**
   * Konstruktor.
   *
   * @param in               InputStream mit den Nutzdaten
   * @param mimeType         MimeType der Nutzdaten
   * @param filename         Name der Datei
   * @param transferEncoding TransferEncoding, der benutzt werden soll.
   */
  public ConnectInputStreamBody(final InputStream in, final String mimeType, final String filename,
                                final String transferEncoding) {
    super(in, ContentType.parse(mimeType), filename);
    this.transferEncoding = transferEncoding;
    // A null argument falls back to the parent's encoding, so the getter reports the parent's
    // default when none was given.
    if (this.transferEncoding == null) {
      this.transferEncoding = super.getTransferEncoding();
    }
  }

  /**
   * Reports the encoding fixed in the constructor instead of the parent's default.
   */
  @Override
  public String getTransferEncoding() {
    return this.transferEncoding;
  }
}
