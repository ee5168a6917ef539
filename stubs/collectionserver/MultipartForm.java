// Stand-in for the collection server, written for this project from its client's code.
package collectionserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * A multipart/form-data body as the client's MultipartEntity writes it: parts by name, each with
 * its headers and bytes. The (already de-chunked) body is read whole into memory.
 */
final class MultipartForm {

  /** One part of the form. */
  static final class Part {
    final String name;
    final String fileName;
    final String contentType;
    final String transferEncoding;
    final byte[] data;

    Part(String name, String fileName, String contentType, String transferEncoding, byte[] data) {
      this.name = name;
      this.fileName = fileName;
      this.contentType = contentType;
      this.transferEncoding = transferEncoding;
      this.data = data;
    }

    /** Charset of the Content-Type header, null when it names none. */
    String charset() {
      return param(contentType, "charset");
    }

    /** The part as text, in the charset of its Content-Type (UTF-8 when none). */
    String text() {
      String cs = charset();
      return new String(data, cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs));
    }

    /** The bytes with the compression named by Content-Transfer-Encoding (gzip, deflate) undone. */
    byte[] decoded() throws IOException {
      String enc = transferEncoding == null ? "" : transferEncoding.trim().toLowerCase(Locale.ROOT);
      InputStream in;
      if (enc.equals("gzip")) {
        in = new GZIPInputStream(new ByteArrayInputStream(data));
      } else if (enc.equals("deflate")) {
        in = new InflaterInputStream(new ByteArrayInputStream(data));
      } else {
        return data;
      }
      try (in) {
        return in.readAllBytes();
      }
    }
  }

  private MultipartForm() {
  }

  /** Parses the body; the boundary comes from the request's Content-Type. */
  static Map<String, Part> parse(String contentType, InputStream in) throws IOException {
    String boundary = param(contentType, "boundary");
    if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")
        || boundary == null) {
      throw new IOException("Kein multipart/form-data-Inhalt");
    }
    byte[] body = in.readAllBytes();
    byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    Map<String, Part> parts = new LinkedHashMap<>();
    int pos = indexOf(body, delimiter, 0);
    if (pos < 0) {
      throw new IOException("Begrenzung des multipart-Inhalts fehlt");
    }
    pos += delimiter.length;
    while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
      pos = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
      int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
      int end = indexOf(body, nextDelimiter, headerEnd + 4);
      if (pos < 2 || headerEnd < 0 || end < 0) {
        throw new IOException("Unvollstaendiger multipart-Inhalt");
      }
      Map<String, String> headers = new LinkedHashMap<>();
      for (String line : new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
        int colon = line.indexOf(':');
        if (colon > 0) {
          headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
      }
      String disposition = headers.getOrDefault("content-disposition", "");
      String name = param(disposition, "name");
      byte[] data = new byte[end - headerEnd - 4];
      System.arraycopy(body, headerEnd + 4, data, 0, data.length);
      if (name != null) {
        parts.put(name, new Part(name, param(disposition, "filename"), headers.get("content-type"),
            headers.get("content-transfer-encoding"), data));
      }
      pos = end + nextDelimiter.length;
    }
    return parts;
  }

  /** Value of the parameter {@code name} in a header like {@code a/b; name="x"; charset=y}. */
  static String param(String header, String name) {
    if (header == null) {
      return null;
    }
    Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]+)",
        Pattern.CASE_INSENSITIVE).matcher(header);
    if (!m.find()) {
      return null;
    }
    return m.group(2) != null ? m.group(2) : m.group(1);
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }
}
