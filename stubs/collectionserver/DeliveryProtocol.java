// Stand-in for the collection server, written for this project from its client's code.
package collectionserver;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Inspects a received DatML/RAW document and writes the DatML-RES-D protocol about it. The
 * inspection levels build on each other: syntax (well-formed, root DatML-RAW-D with version),
 * semantics (namespace fits the version, at least one message), authorization (the sender's user
 * id), data (every message holds data).
 */
final class DeliveryProtocol {

  static final String[] LEVELS = {"syntax", "semantics", "authorization", "data"};
  static final String RAW_ROOT = "DatML-RAW-D";
  static final String RAW_NAMESPACE = "http://www.quasavik.de/schema/datml-raw/";

  final String fileName;
  final String user;
  final String level;
  final String charset;
  final String compression;
  final int bytes;
  String entryStamp;
  String root;
  String version;
  String namespace;
  int elements;
  int messages;
  int emptyMessages;
  /** Findings as {level, text, line}; line is null when not known. */
  final List<String[]> findings = new ArrayList<>();
  /** False when the document is not a well-formed DatML/RAW document (status 110). */
  boolean wellFormed = true;

  private DeliveryProtocol(String fileName, String user, String level, String charset, String compression,
      int bytes) {
    this.fileName = fileName;
    this.user = user;
    this.level = level;
    this.charset = charset;
    this.compression = compression;
    this.bytes = bytes;
  }

  /** Index of an inspection level, -1 when unknown. */
  static int levelIndex(String level) {
    for (int i = 0; i < LEVELS.length; i++) {
      if (LEVELS[i].equals(level)) {
        return i;
      }
    }
    return -1;
  }

  /** Inspects the document up to the given level. */
  static DeliveryProtocol inspect(byte[] data, String charset, String fileName, String compression, String user,
      String level) {
    DeliveryProtocol p = new DeliveryProtocol(fileName, user, level, charset, compression, data.length);
    p.parse(data);
    int upTo = levelIndex(level);
    if (p.wellFormed && upTo >= 1) {
      if (p.namespace == null) {
        p.finding("semantics", "Kein Namensraum angegeben", null);
      } else if (!p.namespace.equals(RAW_NAMESPACE + p.version)) {
        p.finding("semantics", "Namensraum " + p.namespace + " passt nicht zur Version " + p.version, null);
      }
      if (p.messages == 0) {
        p.finding("semantics", "Die Lieferung enthaelt keine Nachricht", null);
      }
    }
    if (p.wellFormed && upTo >= 2 && (user == null || user.isEmpty())) {
      p.finding("authorization", "Keine Benutzerkennung angegeben", null);
    }
    if (p.wellFormed && upTo >= 3 && p.emptyMessages > 0) {
      p.finding("data", p.emptyMessages + " Nachricht(en) ohne Daten", null);
    }
    return p;
  }

  private void parse(byte[] data) {
    InputSource source = new InputSource(new ByteArrayInputStream(data));
    if (charset != null) {
      source.setEncoding(charset);
    }
    try {
      SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.newSAXParser().parse(source, new DefaultHandler() {
        private int messageDepth = -1;
        private int depth;
        private boolean messageHasData;

        @Override
        public void startElement(String uri, String local, String qName, Attributes attrs) {
          if (depth == 0) {
            root = qName;
            version = attrs.getValue("version");
            namespace = attrs.getValue("xmlns");
          } else if (messageDepth >= 0) {
            messageHasData = true;
          } else if (qName.substring(qName.indexOf(':') + 1).equalsIgnoreCase("nachricht")) {
            messages++;
            messageDepth = depth;
            messageHasData = attrs.getLength() > 0;
          }
          elements++;
          depth++;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          if (messageDepth >= 0 && !new String(ch, start, length).isBlank()) {
            messageHasData = true;
          }
        }

        @Override
        public void endElement(String uri, String local, String qName) {
          depth--;
          if (depth == messageDepth) {
            messageDepth = -1;
            if (!messageHasData) {
              emptyMessages++;
            }
          }
        }
      });
    } catch (SAXParseException e) {
      wellFormed = false;
      finding("syntax", e.getMessage(), e.getLineNumber() + ":" + e.getColumnNumber());
      return;
    } catch (Exception e) {
      wellFormed = false;
      finding("syntax", e.getMessage(), null);
      return;
    }
    if (!RAW_ROOT.equals(root)) {
      wellFormed = false;
      finding("syntax", "Root-Element <" + RAW_ROOT + "> nicht gefunden, sondern <" + root + ">", null);
    } else if (version == null) {
      wellFormed = false;
      finding("syntax", "Keine Versionsangabe enthalten", null);
    }
  }

  private void finding(String level, String text, String line) {
    findings.add(new String[] {level, text, line});
  }

  /** The protocol as a DatML-RES-D document of the given version. */
  String toXml(String resVersion) {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<DatML-RES-D version=\"").append(resVersion).append("\">\n");
    sb.append("  <protokoll art=\"").append(entryStamp == null ? "Pruefprotokoll" : "Eingangsprotokoll").append('"');
    attr(sb, "eingangsstempel", entryStamp);
    attr(sb, "datei", fileName);
    attr(sb, "kennung", user);
    attr(sb, "pruefstufe", level);
    attr(sb, "ergebnis", findings.isEmpty() ? "fehlerfrei" : "fehlerhaft");
    sb.append(">\n    <dokument");
    attr(sb, "wurzel", root);
    attr(sb, "version", version);
    attr(sb, "namensraum", namespace);
    attr(sb, "zeichensatz", charset);
    attr(sb, "komprimierung", compression);
    attr(sb, "bytes", String.valueOf(bytes));
    attr(sb, "elemente", String.valueOf(elements));
    attr(sb, "nachrichten", String.valueOf(messages));
    sb.append("/>\n");
    int upTo = wellFormed ? levelIndex(level) : 0;
    for (int i = 0; i <= upTo; i++) {
      int count = 0;
      for (String[] f : findings) {
        if (f[0].equals(LEVELS[i])) {
          count++;
        }
      }
      sb.append("    <pruefung");
      attr(sb, "stufe", LEVELS[i]);
      attr(sb, "fehler", String.valueOf(count));
      sb.append(count == 0 ? "/>\n" : ">\n");
      for (String[] f : findings) {
        if (f[0].equals(LEVELS[i])) {
          sb.append("      <meldung");
          attr(sb, "position", f[2]);
          sb.append('>').append(escape(f[1])).append("</meldung>\n");
        }
      }
      sb.append(count == 0 ? "" : "    </pruefung>\n");
    }
    return sb.append("  </protokoll>\n</DatML-RES-D>\n").toString();
  }

  private static void attr(StringBuilder sb, String name, String value) {
    if (value != null) {
      sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
