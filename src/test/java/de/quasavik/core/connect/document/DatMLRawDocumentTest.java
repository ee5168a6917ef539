/*
 * Checks that DatMLRawDocument accepts text, stream and DOM sources and keeps their content and
 * declared encoding. It also checks that output loads no external entity and that stylesheet
 * errors reach the caller. Wrong or broken documents must raise ValidationException, and the
 * SAXParserFactory system property must be unset after each call. RAW carries escaped quotes,
 * ampersands and angle brackets, so round trips show that the escaping is kept.
 */
package de.quasavik.core.connect.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class DatMLRawDocumentTest {

  private static final String RAW = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
      + "<DatML-RAW-D version=\"2.1\" xmlns=\"http://www.quasavik.de/schema/datml-raw/2.1\">"
      + "<nachricht a=\"x &amp; &quot;y&quot;\">M\u00fcller &lt;1&gt;</nachricht></DatML-RAW-D>";

  /**
   * Only the opening of a stylesheet: used alone it is not well-formed, while a message and the
   * closing tags make it a full stylesheet.
   */
  private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
      + "<xsl:template match=\"/\">";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void acceptsWellFormedDocumentAndKeepsItsContentAndEncoding() throws Exception {
    DatMLRawDocument doc = new DatMLRawDocument();
    doc.setDocument(RAW);
    assertTrue(doc.isDocumentSet());
    assertEquals("ISO-8859-1", doc.getDocumentSource().getEncoding());
    DatMLRawDocument parsed = new DatMLRawDocument();
    // Parsed from ISO-8859-1 bytes, the text returned must equal RAW exactly, declaration
    // included.
    parsed.setDocument(new StreamSource(new ByteArrayInputStream(RAW.getBytes("ISO-8859-1"))));
    assertEquals(RAW, parsed.getDocument());
    assertEquals("ISO-8859-1", parsed.getDocumentSource().getEncoding());
    // the JDK's own SAX parser, whose locator class is not public
    System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
    try {
      // Changing only the declaration must change the reported encoding.
      doc.setDocument(RAW.replace("ISO-8859-1", "UTF-8"));
      assertEquals("UTF-8", doc.getDocumentSource().getEncoding());
    } finally {
      System.clearProperty("javax.xml.parsers.SAXParserFactory");
    }
  }

  @Test
  public void outputLoadsNoExternalEntityThatValidationSkipped() throws Exception {
    File part = tmp.newFile("teil.txt");
    Files.write(part.toPath(), "Anhang".getBytes("UTF-8"));
    DatMLRawDocument doc = new DatMLRawDocument();
    // Declares an external entity pointing to a local file and uses it inside the message.
    doc.setDocument(RAW.replace("?><", "?><!DOCTYPE DatML-RAW-D [<!ENTITY teil SYSTEM \"" + part.toURI() + "\">]><")
        .replace("</nachricht>", "&teil;</nachricht>"));
    StringWriter out = new StringWriter();
    doc.getDocument(new StreamResult(out));
    assertTrue(out.toString().contains("M\u00fcller &lt;1&gt;</nachricht>"));
    // The escaped text stays escaped, and the file's content must not appear in the output.
    assertFalse(out.toString().contains("Anhang"));
  }

  @Test
  public void stylesheetErrorsReachTheCallerAndParserFactoryPropertyIsRestored() throws Exception {
    DatMLRawDocument doc = new DatMLRawDocument();
    doc.setDocument(RAW);
    try {
      // A stylesheet that is not well-formed must throw TransformerConfigurationException instead
      // of being swallowed.
      doc.getDocument(new StreamSource(new StringReader(XSL)), new StreamResult(new StringWriter()));
      fail("fehlerhaftes Stylesheet");
    } catch (TransformerConfigurationException expected) {
      // gemeldet
    }
    try {
      doc.setDocument(new StreamSource(new StringReader(RAW)), new StreamSource(new StringReader(XSL)));
      fail("fehlerhaftes Stylesheet");
    } catch (TransformerConfigurationException expected) {
      // Even when the call fails, the parser factory property must be left unset.
      assertNull(System.getProperty("javax.xml.parsers.SAXParserFactory"));
    }
    try {
      doc.setDocument(new StreamSource(new StringReader(RAW)), new StreamSource(new StringReader(XSL
          + "<xsl:message terminate=\"yes\">Abbruch</xsl:message></xsl:template></xsl:stylesheet>")));
      fail("abgebrochene Transformation");
    } catch (TransformerException expected) {
      assertNull(System.getProperty("javax.xml.parsers.SAXParserFactory"));
    }
  }

  @Test
  public void acceptsDomSourceAndRestoresParserFactoryProperty() throws Exception {
    DatMLRawDocument doc = new DatMLRawDocument();
    // A DOM source built by the JDK's own parser must be accepted as well.
    doc.setDocument(new DOMSource(DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(RAW)))));
    assertTrue(doc.getDocument().contains("<nachricht"));
    assertNull(System.getProperty("javax.xml.parsers.SAXParserFactory"));
  }

  @Test
  public void refusesWrongRootMissingVersionAndBrokenXml() {
    // A wrong root, a missing version attribute and an unclosed root element.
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
