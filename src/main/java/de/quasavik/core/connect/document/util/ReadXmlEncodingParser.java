package de.quasavik.core.connect.document.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.Locator2;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p/>
 * Diese Hilfsklasse ermittelt das im XML-Header definierte Encoding.<br>
 * Dazu wird beim ersten <code>startElement</code>-Aufruf geschaut, welches
 * Encoding im SAX-Parser ermittelt wurde.
 * 
 */
public class ReadXmlEncodingParser extends DefaultHandler {

  private Locator locator;

  private String encoding;

  /**
   * Liest den Header des XML-Stream, um das enthaltene Encoding herauszufinden
   * 
   * @param inputStream
   *        Der zu lesende XML-Stream.
   * @return das ermittelte Encoding oder <code>null</code>
   */
  public String getEncoding(InputStream inputStream) throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError {

    // Both fields are reset so that reusing an instance never returns an earlier stream's result.
    locator = null;
    encoding = null;

    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Externe Entities nicht auflösen
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // Not every SAX implementation knows this feature, so rejecting it is ignored. The two
    // standard features above must succeed.
    setOptionalFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

    SAXParser saxParser = factory.newSAXParser();

    try {
      // The handler throws at the first start tag, by which point the XML declaration has been
      // read. Parsing stops early, and the caller keeps ownership of the stream, which is not
      // closed here.
      saxParser.parse(new InputSource(inputStream), this);
    }
    catch (EncodingReadException exc) {
      // Exception
      // Muss im SAX-Handler proviziert werden, um den Parser
      // nach dem gefunden Encoding zu beenden.
    }

    return encoding;
  }



  private static void setOptionalFeature(SAXParserFactory factory, String name, boolean value) throws ParserConfigurationException {
    try {
      factory.setFeature(name, value);
    }
    catch (SAXNotRecognizedException exc) {
      // Feature wird vom Parser nicht unterstützt
    }
    catch (SAXNotSupportedException exc) {
      // Feature wird vom Parser nicht unterstützt
    }
  }



  /**
   * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator()
   */
  public void setDocumentLocator(Locator locator) {
    this.locator = locator;
  }



  /**
   * Ermittelt das Encoding über den Locator und bricht das Parsen ab.
   * 
   * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
   *      java.lang.String, org.xml.sax.Attributes)
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (locator != null) {
      // Encoding ermitteln
      String charset = null;
      Method m = null;

      try {
        // Locator itself declares no getEncoding. It is taken from the public Locator2 where the
        // parser's locator implements it, since the runtime class need not be public; otherwise it
        // is looked up on the runtime class. Any failure leaves encoding null.
        m = (locator instanceof Locator2 ? Locator2.class : locator.getClass()).getMethod("getEncoding");

        if (m != null) {
          charset = (String) m.invoke(locator, null);

          this.encoding = charset;
        }
      }
      catch (Exception exc) {
        // Probleme beim Ermitteln der Enccoduing-Klasse
        // Schlucken wir einfach!
      }

    }

    // This is thrown even without a locator, in which case encoding stays null.
    throw new EncodingReadException();
  }

  /**
   * <p/>
   * Diese Fehlerklasse wird proviziert, wenn das Encoding gelesen wurde.<br>
   * Dadurch kann der Parser nach dem Lesen abgebrochen werden.
   * 
   */
  private static class EncodingReadException extends SAXException {
    public EncodingReadException() {
      super("Encoding gelesen.");
    }
  }
}
