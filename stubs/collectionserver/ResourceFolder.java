// Stand-in for the collection server, written for this project from its client's code.
package collectionserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The server's resource folder. A file's name without its extension is its resource id.
 * <ul>
 * <li>Survey resources (types 1-4): 21 digits {@code ESSSSPPPPPPCCTTTTVVVV}: EID version, statistic,
 * reporting period (YY, period type, PPP), collector, type code, version. Type codes: 9900 SDF,
 * 9901 supply agreement, 9902 ASK, 9903 EDT.</li>
 * <li>Common resources (types 5-6): 10 digits {@code TTDDDDVVVV}: type (01 SDF-Meta, 02 DatML/RAW
 * scheme), DatML/RAW version (e.g. 0201 for 2.1), version.</li>
 * </ul>
 * The folder is read anew for every request.
 */
final class ResourceFolder {

  private static final String[] SURVEY_TYPE_CODES = {"9900", "9901", "9902", "9903"};
  private static final String[] COMMON_TYPE_CODES = {"01", "02"};

  private final File dir;

  ResourceFolder(File dir) {
    this.dir = dir;
  }

  /** All resources: id to file, sorted by id. */
  Map<String, File> all() {
    Map<String, File> result = new TreeMap<>();
    File[] files = dir.listFiles();
    if (files != null) {
      for (File f : files) {
        int dot = f.getName().lastIndexOf('.');
        String id = dot > 0 ? f.getName().substring(0, dot) : f.getName();
        if (f.isFile() && id.matches("\\d{21}|\\d{10}")) {
          result.put(id, f);
        }
      }
    }
    return result;
  }

  /**
   * Picks the survey resource of type 1-4 for statistic, period and collector: the greatest period
   * of the same period type not after the requested one, the collector (else collector 99), then the
   * highest version. Returns the id, or throws the status code when none fits.
   */
  String selectSurveyResource(int type, String statId, String period, String collector) throws StatusException {
    List<String> ids = new ArrayList<>();
    for (String id : all().keySet()) {
      if (id.length() == 21 && id.substring(13, 17).equals(SURVEY_TYPE_CODES[type - 1])) {
        ids.add(id);
      }
    }
    if (ids.isEmpty()) {
      throw new StatusException(300, "Keine Ressource dieses Typs vorhanden.");
    }
    ids.removeIf(id -> !id.substring(1, 5).equals(statId));
    if (ids.isEmpty()) {
      throw new StatusException(330, "Keine Ressource fuer die Statistik " + statId + " vorhanden.");
    }
    ids.removeIf(id -> id.charAt(7) != period.charAt(2));
    if (ids.isEmpty()) {
      throw new StatusException(340, "Keine Ressource fuer den Berichtszeitraumtyp " + period.charAt(2) + " vorhanden.");
    }
    int best = 0;
    for (String id : ids) {
      int p = Integer.parseInt(id.substring(5, 11));
      if (p <= Integer.parseInt(period) && p > best) {
        best = p;
      }
    }
    final String bestPeriod = String.format("%06d", best);
    ids.removeIf(id -> !id.substring(5, 11).equals(bestPeriod));
    if (ids.isEmpty()) {
      throw new StatusException(350, "Keine Ressource fuer den Berichtszeitraum " + period + " vorhanden.");
    }
    String wanted = ids.stream().anyMatch(id -> id.substring(11, 13).equals(collector)) ? collector : "99";
    ids.removeIf(id -> !id.substring(11, 13).equals(wanted));
    if (ids.isEmpty()) {
      throw new StatusException(360, "Keine Ressource fuer den Berichtsempfaenger " + collector + " vorhanden.");
    }
    String result = ids.get(0);
    for (String id : ids) {
      if (id.substring(17).compareTo(result.substring(17)) > 0) {
        result = id;
      }
    }
    return result;
  }

  /** Picks the newest common resource of type 5 or 6, for the DatML/RAW version when given ("2.1"). */
  String selectCommonResource(int type, String rawVersion) throws StatusException {
    String code = null;
    if (rawVersion != null) {
      Matcher m = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})").matcher(rawVersion);
      if (!m.matches()) {
        throw new StatusException(10, "Ungueltige DatML/RAW-Version: " + rawVersion);
      }
      code = String.format("%02d%02d", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }
    String result = null;
    for (String id : all().keySet()) {
      if (id.length() == 10 && id.startsWith(COMMON_TYPE_CODES[type - 5])
          && (code == null || id.substring(2, 6).equals(code))
          && (result == null || (code == null ? id.compareTo(result) > 0
              : id.substring(6).compareTo(result.substring(6)) > 0))) {
        result = id;
      }
    }
    if (result == null) {
      throw new StatusException(300, "Keine Ressource fuer die DatML/RAW-Version " + rawVersion + " vorhanden.");
    }
    return result;
  }

  /**
   * The survey list: one survey per erhebungsId (first 13 digits of an SDF id), described by the root
   * attributes of its newest SDF.
   */
  String surveyListXml() throws IOException {
    Map<String, File> newest = new TreeMap<>();
    for (Map.Entry<String, File> e : all().entrySet()) {
      if (e.getKey().length() == 21 && e.getKey().substring(13, 17).equals(SURVEY_TYPE_CODES[0])) {
        newest.put(e.getKey().substring(0, 13), e.getValue()); // ids are sorted: last one is newest
      }
    }
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<surveyList>\n");
    for (Map.Entry<String, File> e : newest.entrySet()) {
      Attributes root = rootAttributes(e.getValue());
      String description = root.getValue("beschreibung") == null ? e.getKey() : root.getValue("beschreibung");
      sb.append("  <survey erhebungsId=\"").append(e.getKey()).append("\" description=\"")
          .append(DeliveryProtocol.escape(description)).append("\">\n    <evasList><evas name=\"")
          .append(e.getKey().substring(1, 5)).append("\"/></evasList>\n  </survey>\n");
    }
    return sb.append("</surveyList>\n").toString();
  }

  /** Encoding named in the XML declaration of an XML file (UTF-8 when none), null for other files. */
  static String xmlCharset(File file) throws IOException {
    byte[] head;
    try (InputStream in = new FileInputStream(file)) {
      head = in.readNBytes(200);
    }
    if (head.length == 0 || head[0] != '<') {
      return null;
    }
    Matcher m = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']")
        .matcher(new String(head, StandardCharsets.ISO_8859_1));
    return m.find() ? m.group(1) : "UTF-8";
  }

  private static Attributes rootAttributes(File file) throws IOException {
    final Attributes[] root = new Attributes[1];
    try {
      SAXParserFactory.newDefaultInstance().newSAXParser().parse(file, new DefaultHandler() {
        @Override
        public void startElement(String uri, String local, String qName, Attributes attrs) throws SAXException {
          root[0] = new org.xml.sax.helpers.AttributesImpl(attrs);
          throw new SAXException("Wurzelelement gelesen");
        }
      });
    } catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
      // thrown on purpose after the root element, or the file is no XML: then no attributes
    }
    return root[0] == null ? new org.xml.sax.helpers.AttributesImpl() : root[0];
  }

  /** A non-OK answer: status code and text. */
  static final class StatusException extends Exception {
    private static final long serialVersionUID = 1L;
    final int status;

    StatusException(int status, String text) {
      super(text);
      this.status = status;
    }
  }
}
