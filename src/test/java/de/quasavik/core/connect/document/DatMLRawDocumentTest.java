package de.quasavik.core.connect.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.xml.sax.InputSource;

public class DatMLRawDocumentTest {

  private static final String RAW = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
      + "<DatML-RAW-D version=\"2.1\" xmlns=\"http://www.quasavik.de/schema/datml-raw/2.1\">"
      + "<nachricht a=\"x &amp; &quot;y&quot;\">M\u00fcller &lt;1&gt;</nachricht></DatML-RAW-D>";

  @Test
  public void acceptsWellFormedDocumentAndKeepsItsContentAndEncoding() throws Exception {
    DatMLRawDocument doc = new DatMLRawDocument();
    doc.setDocument(RAW);
    assertTrue(doc.isDocumentSet());
    assertEquals("ISO-8859-1", doc.getDocumentSource().getEncoding());
    DatMLRawDocument parsed = new DatMLRawDocument();
    parsed.setDocument(new StreamSource(new ByteArrayInputStream(RAW.getBytes("ISO-8859-1"))));
    assertEquals(RAW, parsed.getDocument());
    assertEquals("ISO-8859-1", parsed.getDocumentSource().getEncoding());
  }

  @Test
  public void acceptsDomSourceAndRestoresParserFactoryProperty() throws Exception {
    DatMLRawDocument doc = new DatMLRawDocument();
    doc.setDocument(new DOMSource(DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(RAW)))));
    assertTrue(doc.getDocument().contains("<nachricht"));
    assertNull(System.getProperty("javax.xml.parsers.SAXParserFactory"));
  }

  @Test
  public void refusesWrongRootMissingVersionAndBrokenXml() {
    String[] bad = {
        "<?xml version=\"1.0\"?><DatML-RES-D version=\"2.1\"/>",
        "<?xml version=\"1.0\"?><DatML-RAW-D xmlns=\"http://www.quasavik.de/schema/datml-raw/2.1\"/>",
        "<?xml version=\"1.0\"?><DatML-RAW-D version=\"2.1\" xmlns=\"http://www.quasavik.de/schema/datml-raw/2.1\">",
    };
    for (String text : bad) {
      DatMLRawDocument doc = new DatMLRawDocument();
      try {
        doc.setDocument(text);
        fail("nicht abgelehnt: " + text);
      }
      catch (ValidationException expected) {
        // abgelehnt
      }
    }
  }
}
