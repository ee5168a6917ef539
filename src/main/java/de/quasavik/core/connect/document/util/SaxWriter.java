package de.quasavik.core.connect.document.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.Locator2;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * Parst ein XML-Dokument und schreibt jedes SAX-Ereignis wieder als XML-Text
 * in den angegebenen Writer.
 * </p>
 */
public class SaxWriter extends DefaultHandler {

  private PrintWriter out;

  private Locator locator;

  private boolean declared = false;

  public SaxWriter() {
  }

  public void setOutput(Writer writer) {
    out = new PrintWriter(writer);
  }

  /**
   * Parst das Dokument und schreibt es in die Ausgabe.
   */
  public void parse(InputSource source) throws SAXException {
    SAXParser parser = new SAXParser();
    try {
      parser.setFeature("http://xml.org/sax/features/namespaces", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      parser.setContentHandler(this);
      parser.setErrorHandler(this);
      parser.parse(source);
    }
    catch (IOException e) {
      errPrintStackTrace(e);
      throw new SAXException(e);
    }
    finally {
      out.flush();
    }
  }

  public void setDocumentLocator(Locator locator) {
    this.locator = locator;
  }

  public void startDocument() throws SAXException {
    declared = false;
  }

  /** Die XML-Deklaration ist erst nach ihrem Parsen bekannt, daher wird sie vor dem ersten Knoten geschrieben. */
  private void declare() {
    if (!declared) {
      declared = true;
      String encoding = locator instanceof Locator2 ? ((Locator2) locator).getEncoding() : null;
      out.print("<?xml version=\"1.0\" encoding=\"" + (encoding == null ? "UTF-8" : encoding) + "\"?>");
    }
  }

  public void startElement(String uri, String local, String raw, Attributes attrs) throws SAXException {
    declare();
    out.print('<');
    out.print(raw);
    for (int i = 0; i < attrs.getLength(); i++) {
      out.print(' ');
      out.print(attrs.getQName(i));
      out.print("=\"");
      write(attrs.getValue(i), true);
      out.print('"');
    }
    out.print('>');
  }

  public void endElement(String uri, String local, String raw) throws SAXException {
    out.print("</");
    out.print(raw);
    out.print('>');
  }

  public void characters(char[] ch, int start, int length) throws SAXException {
    write(new String(ch, start, length), false);
  }

  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    characters(ch, start, length);
  }

  public void processingInstruction(String target, String data) throws SAXException {
    declare();
    out.print("<?" + target + (data == null || data.length() == 0 ? "" : " " + data) + "?>");
  }

  public void warning(SAXParseException exc) throws SAXException {
    errPrintln("[Warnung] " + exc.getMessage());
  }

  public void error(SAXParseException exc) throws SAXException {
    errPrintln("[Fehler] " + exc.getMessage());
    throw exc;
  }

  public void fatalError(SAXParseException exc) throws SAXException {
    errPrintln("[Schwerer Fehler] " + exc.getMessage());
    throw exc;
  }

  protected void errPrintln(String message) {
    System.err.println(message);
  }

  protected void errPrintStackTrace(Exception e) {
    e.printStackTrace();
  }

  private void write(String text, boolean attribute) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': out.print("&amp;"); break;
        case '<': out.print("&lt;"); break;
        case '>': out.print("&gt;"); break;
        case '"': out.print(attribute ? "&quot;" : "\""); break;
        case '\r': out.print("&#13;"); break;
        case '\n': out.print(attribute ? "&#10;" : "\n"); break;
        case '\t': out.print(attribute ? "&#9;" : "\t"); break;
        default: out.print(c);
      }
    }
  }
}
