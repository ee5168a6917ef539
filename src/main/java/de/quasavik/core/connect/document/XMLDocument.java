package de.quasavik.core.connect.document;

import de.quasavik.core.connect.document.util.SaxWriter;
import de.quasavik.core.connect.util.ClientLogger;
import de.quasavik.core.connect.util.Contract;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Ein XML-Dokument für die Bearbeitung im Rahmen der Datenübermittlung.
 *
 */
public abstract class XMLDocument
{
  /**
   * XML-Versionsinformation. Bitte gehen Sie äußerst behutsam mit einer
   * eventuellen Versionierung des XML Dokuments um. Häufig reicht es, einfach
   * nur das Datum oder die Versionsnummer des Dokuments mit zu versionieren.
   * Überlegen Sie nur bei wirklich strukturellen Änderungen eine Aktualisierung
   * der XML-Dokumentenversion.
   */
  protected static final String XML_VERSION = "version";

  /**
   * XMLNS-Informationen.
   */
  protected static final String XML_XMLNS = "xmlns";
  
  
 
  
  /**
   * Der Schlüssel für die SAXParser-Factory.
   */
  private static final String SAX_PARSER_FACTORY_PROPERTY = "javax.xml.parsers.SAXParserFactory";
  
  /**
   * Die Parsr-Factory als Property für entsprechende Anpassungen in den Context.
   */
  private static final String CORE_SAX_PARSER_FACTORY_IMPL = "de.quasavik.core.connect.document.util.CoreSAXParserFactoryImpl";

  /**
   * Der Logger für das XMLDokument.
   */
  protected static volatile ClientLogger LOG = null;

  /**
   * Das gespeicherte XML-Dokument.
   */
  private DocumentSource content;

  /**
   * <p>
   * Überprüft, ob für dieses Objekt bereits das Dokument gesetzt wurde.
   * </p>
   * 
   * @return <code>true</code>, wenn das Dokument für dieses Objekt schon
   *         gesetzt wurde.
   */
  public boolean isDocumentSet() {
    return (content != null);
  }



  /**
   * Setzt das übergebene Dokument als Inhalt dieses Objekts. Für den gesetzten
   * Inhalt wird zunächst eine Validierung durchgeführt. Bei einer erfolgreich
   * durchgeführten Validierung wird anschließend der Inhalt für das Objekt
   * gespeichert. Für dieses Dokument wird die {@link #validate() Validierung}
   * druchgeführt.
   * 
   * @param document
   *        Das zu setzende XML-Dokument als String.
   * @throws ValidationException
   *         wenn bei der Überprüfung des zu setzenden XML-Dokuments ein Fehler
   *         aufgetreten ist
   * @throws NullPointerException
   *         wenn document=null
   */
  public abstract void setDocument(String document) throws ValidationException;



  /**
   * Setzt das übergebene Dokument als Inhalt dieses Objekts. Für den gesetzten
   * Inhalt wird zunächst eine Validierung durchgeführt. Bei einer erfolgreich
   * durchgeführten Validierung wird anschließend der Inhalt für das Objekt
   * gespeichert. Für dieses Dokument wird die {@link #validate() Validierung}
   * druchgeführt.
   * 
   * @param document
   *        Das zu setzende XML-Dokument als Source.
   * @throws TransformerException
   *         wenn es zu einem generellen Fehler bei der Überführung des Source
   *         in ein Dokument kam.
   * @throws ValidationException
   *         wenn bei der Überprüfung des zu setzenden XML-Dokuments ein Fehler
   *         aufgetreten ist
   * @throws NullPointerException
   *         wenn document=null
   */
  public abstract void setDocument(Source document) throws TransformerException, ValidationException;



  /**
   * Setzt das übergebene Dokument als Inhalt dieses Objekts. Für den gesetzten
   * Inhalt wird zunächst eine Validierung durchgeführt. Bei einer erfolgreich
   * durchgeführten Validierung wird anschließend der Inhalt für das Objekt
   * gespeichert. Für dieses Dokument wird die {@link #validate() Validierung}
   * druchgeführt.
   * 
   * @param document
   *        Das zu setzende XML-Dokument als Source.
   * @param stylesheet
   *        Das zu verwendende Stylesheet.
   * @throws TransformerException
   *         wenn es zu einem generellen Fehler bei der Überführung des Source
   *         in ein Dokument kam.
   * @throws ValidationException
   *         wenn bei der Überprüfung des zu setzenden XML-Dokuments ein Fehler
   *         aufgetreten ist
   * @throws NullPointerException
   *         wenn document=null oder stylesheet=null
   */
  public abstract void setDocument(Source document, Source stylesheet) throws TransformerException, ValidationException;



  /**
   * Liefert das im Objekt gespeicherte XML-Dokument als String.
   * 
   * @return das gespeicherte XML-Dokument als String.
   */
  public abstract String getDocument();



  /**
   * Liefert das im Objekt gespeicherte XML-Dokument über das übergebene Result.
   * 
   * @param result
   *        Ergebnis der Dokumentabfrage.
   * @throws TransformerException
   *         wenn es zu einem generellen Fehler bei der Überführung des Source
   *         in result kam.
   */
  public abstract void getDocument(Result result) throws TransformerException;



  /**
   * Liefert das im Objekt gespeicherte XML-Dokument über das übergebene Result.
   * 
   * @param result
   *        Ergebnis der Dokumentabfrage.
   * @param stylesheet
   *        Das zu verwendende Stylesheet.
   * @throws TransformerException
   *         wenn es zu einem generellen Fehler bei der Überführung des Source
   *         in result kam.
   */
  public abstract void getDocument(Source stylesheet, Result result) throws TransformerException;



  /**
   * Liefert die DocumentSource.
   * 
   * @return Die Documentsource.
   */
  public DocumentSource getDocumentSource() {
    return content;
  }



  /**
   * Liefert einen Inputstream auf das Dokument.
   * 
   * @return InputStream, welchem auf das Dokument raus greifen.
   */
  private InputStream getDocumentInputStream() {
    Contract.verify(isDocumentSet(), "Dokument ist erforderlich");

    return content.getInputStream();
  }



  /**
   * <p>
   * Führt eine XML-Validation des Dokuments durch.
   * </p>
   * <p>
   * Bei einem ungültigen Dokument wird eine Exception geworfen.
   * </p>
   * 
   * @throws ValidationException
   *         wenn bei der Überprüfung des zu setzenden XML-Dokuments ein
   *         schwerer Fehler (error) aufgetreten ist. Warnings werden ggf.
   *         ausgegeben.
   */
  public void validate() throws ValidationException {
    if (!isDocumentSet()) {
      throw new ValidationException("Das XML-Dokument ist leer!");
    }

    XMLReader reader = new SAXParser();
    DocumentValidater documentValidater = new DocumentValidater();

    try {
      // Features zum Validieren
      reader.setFeature("http://xml.org/sax/features/namespaces", false);
      // No DTD validation runs, so only well-formedness errors, warnings and the root-element
      // checks can make the document fail.
      reader.setFeature("http://xml.org/sax/features/validation", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
      // No DTD is loaded, so a DOCTYPE that names an external DTD does not cause it to be fetched.
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Externe Entities nicht auflösen
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (Exception exc) {
      // setFeature fails only if the parser does not know a feature. This is treated as a
      // configuration fault and thrown unchecked, not as a ValidationException.
      LOG.error("Unerwarteter Fehler:", exc);
      throw new RuntimeException(exc);
    }

    reader.setContentHandler(documentValidater);
    reader.setErrorHandler(documentValidater);

    InputStream in = null;
    try {
      try {
        in = getDocumentInputStream();

        reader.parse(new InputSource(in));
      }
      finally {
        if (reader != null) {
          try {
            in.close();
          }
          catch (Exception exc) {
            // Stream konnte nicht geschlossen werden. Schluckt diesen Fehler
            // und fährt mit der bestehenden Exception fort, sofern diese
            // existiert.
          }
        }
      }
    }
    catch (IOException exc) {
      LOG.error("Bei der Validierung des XML-Dokuments ist ein unerwarteter Fehler aufgetreten:", exc);
      throw new RuntimeException(exc);
    }
    catch (SAXParseException exc) {
      // Because SAXParseException is a subclass of SAXException, this catch must stay before the
      // SAXException one.
      throw new ValidationException(exc);
    }
    catch (SAXException exc) {
      // This unwraps the ValidationException that validateRootElement threw inside
      // DocumentValidater.startElement. Any other cause is logged and surfaces only through its
      // message.
      if (exc.getException() != null && exc.getException() instanceof ValidationException) {
        throw (ValidationException) exc.getException();
      }
      else {
        LOG.error("Unerwarteter Fehler beim Parsen des XML-Dokuments aufgetreten!", exc);
        // nicht weiter zur Applikation durchreichen.
        throw new ValidationException(exc.getMessage());
      }
    }

    // This is checked after a complete parse. A well-formed document with no element named
    // getRootElement() still fails. Any element with that name counts, not only the outermost.
    if (!documentValidater.isRootElementFound()) {
      throw new ValidationException("Root-Element <" + getRootElement() + "> nicht gefunden!");
    }
  }



  /**
   * Protected-Konstruktor, damit keine Objekte dieser Implementierung
   * instanziiert werden können.
   */
  protected XMLDocument() {
    // LOG is static and shared by all instances. The lock keeps two first constructors from both
    // creating it.
    if (LOG == null) {
      synchronized (XMLDocument.class) {
        if (LOG == null) {
          LOG = ClientLogger.getLogger(XMLDocument.class);
        }
      }
    }
  }



  /**
   * Protected-Konstruktor zum Erzeugen eines Klone des übergebenen
   * XML-Dokuments.
   * 
   * @param source
   *        Eine Instanz mit dem bereits eingelesenen XML-Dokument.
   */
  protected XMLDocument( XMLDocument source) {
    this();

    // The copy takes the text through getContent() and setContent(String), so it is validated
    // again under this object's validateAtSetting(). A copy that fails it is refused.
    Contract.verify(source.isDocumentSet(), "Ausgangsdokument ist leer!");

    try {
      setContent(source.getContent());
    }
    catch (ValidationException exc) {
      throw new IllegalArgumentException(exc.getMessage());
    }
  }



  /**
   * Der Validierungsstatus beim Setzen eines XML-Dokuments. Sollte die
   * Implementierung zum Setzen eines Dokuments keine direkte Validierung
   * verlangen, so muss diese Methode überschrieben werden.<br>
   * Verwenden Sie dazu die Methode setContent ohne dass eine Validierung
   * durchgeführt wird und führen diese Validierung manuell durch.
   * 
   * @return <code>true</code>, wenn das XML-Dokument beim Setzen direkt
   *         validiert werden soll, andernfalls <code>false</code>
   * @see #validate()
   * @see #setContent(String) setContent()
   */
  protected boolean validateAtSetting() {
    // Overriding this to return false skips validate() in setContent(DocumentSource) and the
    // root-element check in setContent(InputSource, int).
    return (true);
  }



  /**
   * Liefert das Root-Element des jeweiligen XML-Dokuments.
   * 
   * @return das Root-Element des XML-Dokuments.
   */
  protected abstract String getRootElement();



  /**
   * Überprüft das Root-Element.
   * 
   * @param attributes
   *        Die Attribute des Root-Elements.
   * @throws ValidationException
   *         wenn eine Validation des Root-Elements fehlgeschlagen ist
   */
  protected abstract void validateRootElement( Attributes attributes) throws ValidationException;



  /**
   * Setzt das übergebene Dokument als Inhalt dieses Objekts. Anschließend wird
   * für den gespeicherten Inhalt eine Validierung durchgeführt, sofern
   * {@link #validateAtSetting()} dies verlangt.
   * 
   * @param documentSrc
   *        Das zu setzende XML-Dokument als DocumentSource.
   * @throws ValidationException
   *         wenn bei der Überprüfung des zu setzenden XML-Dokuments ein Fehler
   *         aufgetreten ist
   */
  protected void setContent(final DocumentSource documentSrc) throws ValidationException {
    // content is assigned before validating because validate() reads the document through
    // getDocumentInputStream(). If validation throws, the previous content is set again.
    DocumentSource previous = content;
    content = documentSrc;

    if (validateAtSetting()) {
      // Validieren
      try {
        validate();
      }
      catch (ValidationException exc) {
        content = previous;
        throw exc;
      }
    }
  }



  /**
   * Setzt das übergebene Dokument als Inhalt dieses Objekts. Anschließend wird
   * für den gespeicherten Inhalt eine Validierung durchgeführt, sofern
   * {@link #validateAtSetting()} dies verlangt.
   * 
   * @param document
   *        Das zu setzende XML-Dokument als String.
   * @throws ValidationException
   *         wenn bei der Überprüfung des zu setzenden XML-Dokuments ein Fehler
   *         aufgetreten ist
   * @throws NullPointerException
   *         wenn document=null
   */
  protected void setContent(String document) throws ValidationException {
    setContent(DocumentSourceFactory.createDocumentSource(document));
  }



  /**
   * Setzt das übergebene Dokument als Inhalt dieses Objekts. Für den gesetzten
   * Inhalt wird zunächst eine Validierung durchgeführt. Bei einer erfolgreich
   * durchgeführten Validierung wird anschließend der Inhalt für das Objekt
   * gespeichert.
   * 
   * @param document
   *        Das zu setzende XML-Dokument als Source.
   * @throws TransformerException
   *         wenn es zu einem generellen Fehler bei der Überführung des Source
   *         in ein Dokument kam.
   * @throws ValidationException
   *         wenn bei der Überprüfung des zu setzenden XML-Dokuments ein Fehler
   *         aufgetreten ist
   * @throws NullPointerException
   *         wenn document=null
   */
  protected void setContent(Source document) throws TransformerException, ValidationException {

    // SAXSource.sourceToInputSource returns an InputSource only for SAX and stream sources and
    // null otherwise, for example for a DOMSource. Only that null case needs the identity
    // transform below to turn the tree into text.
    InputSource src = SAXSource.sourceToInputSource(document);
    if (src != null) {
      // kein Transformprozess notwendig
      setContent(src, 0);
    }
    else {
      try {
        StringWriter writer = new StringWriter();

        // The SAXParserFactory system property is JVM-wide. It is pointed at
        // CoreSAXParserFactoryImpl for the length of the transform, so any SAX parser the
        // transformer creates comes from that factory. Other threads creating SAX parsers during
        // this window get the same factory; the transforms of this class take turns under the
        // class lock, and the property is restored even when the transform fails.
        synchronized (XMLDocument.class) {
          String oldProperty = System.getProperty(SAX_PARSER_FACTORY_PROPERTY);

          System.setProperty(SAX_PARSER_FACTORY_PROPERTY, CORE_SAX_PARSER_FACTORY_IMPL);
          try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();

            Result dest = new StreamResult(writer);

            transformer.transform(document, dest);
          }
          finally {
            // System.setProperty rejects a null value, so a property that was unset before is
            // restored by removing it.
            if(oldProperty == null)
            {
            	System.getProperties().remove(SAX_PARSER_FACTORY_PROPERTY);
            }
            else
            {
            	System.setProperty(SAX_PARSER_FACTORY_PROPERTY, oldProperty);	
            }
          }
        }

        // The serialized text goes through setContent(String), so validation runs on the
        // transformed result, not on the input Source.
        setContent(writer.toString());
      }
      catch (TransformerFactoryConfigurationError exc) {
        exc.printStackTrace();
      }
    }
  }



  /**
   * Setzt das übergebene Dokument als Inhalt dieses Objekts. Für den gesetzten
   * Inhalt wird zunächst eine Validierung durchgeführt. Bei einer erfolgreich
   * durchgeführten Validierung wird anschließend der Inhalt für das Objekt
   * gespeichert.
   * 
   * @param document
   *        Das zu setzende XML-Dokument als Source.
   * @throws ValidationException
   *         wenn bei der Überprüfung des zu setzenden XML-Dokuments ein Fehler
   *         aufgetreten ist
   * @throws NullPointerException
   *         wenn document=null
   */
  protected void setContent(InputSource document, int sourceLen) throws ValidationException {

    StringWriter writer;

    // A positive sourceLen only pre-sizes the buffer. 0 or a negative value gives a default-sized
    // StringWriter.
    if (sourceLen > 0) {
      writer = new StringWriter(sourceLen);
    }
    else {
      writer = new StringWriter();
    }
    
    // The input is parsed and re-serialized into writer. The stored content is the writer's
    // output, not the raw input text.
    CoreSaxWriter coreSaxWriter = new CoreSaxWriter();
    coreSaxWriter.setOutput(writer);

    try {
      coreSaxWriter.parse(document);
    }
    catch (SAXParseException exc) {
      throw new ValidationException(exc);
    }
    catch (SAXException exc) {
      if (exc.getException() != null && exc.getException() instanceof ValidationException) {
        throw (ValidationException) exc.getException();
      }
      else {
        LOG.error("Unerwarteter Fehler beim Parsen des XML-Dokuments aufgetreten!", exc);
        // nicht weiter zur Applikation durchreichen.
        throw new ValidationException(exc.getMessage());
      }
    }

    // The root check applies only when validateAtSetting() is true, because CoreSaxWriter only
    // marks the root element in that case.
    if (validateAtSetting() && !coreSaxWriter.isRootElementFound()) {
      throw new ValidationException("Root-Element <" + getRootElement() + "> nicht gefunden!");
    }
    
    
    
    // content is replaced only after parsing and the root check have succeeded. On a
    // ValidationException the previous content stays unchanged.
    content = new StringDocumentSource(writer.toString());
  }



  /**
   * Setzt das übergebene Dokument als Inhalt dieses Objekts. Für den gesetzten
   * Inhalt wird zunächst eine Validierung durchgeführt. Bei einer erfolgreich
   * durchgeführten Validierung wird anschließend der Inhalt für das Objekt
   * gespeichert.
   * 
   * @param document
   *        Das zu setzende XML-Dokument als Source.
   * @param stylesheet
   *        Das zu verwendende Stylesheet.
   * @throws ValidationException
   *         wenn bei der Überprüfung des zu setzenden XML-Dokuments ein Fehler
   *         aufgetreten ist
   * @throws NullPointerException
   *         wenn document=null
   */
  protected void setContent(Source document, Source stylesheet) throws TransformerException, ValidationException {
    // Neuen Parser vorschreiben.
    try {
      StringWriter writer = new StringWriter();
      synchronized (XMLDocument.class) {
      	String oldProperty = System.getProperty(SAX_PARSER_FACTORY_PROPERTY);
        System.setProperty(SAX_PARSER_FACTORY_PROPERTY, CORE_SAX_PARSER_FACTORY_IMPL);
        try {
          TransformerFactory factory = TransformerFactory.newInstance();
          Transformer transformer = factory.newTransformer(stylesheet);

          Result dest = new StreamResult(writer);

          transformer.transform(document, dest);
        }
        finally {
          if(oldProperty == null)
          {
          	System.getProperties().remove(SAX_PARSER_FACTORY_PROPERTY);
          }
          else
          {
          	System.setProperty(SAX_PARSER_FACTORY_PROPERTY, oldProperty);	
          }
        }
      }

      setContent(writer.toString());
    }
    catch (TransformerFactoryConfigurationError exc) {
      // TODO Exception handling!
      exc.printStackTrace();
    }
  }



  /**
   * Liefert den im Objekt gespeicherte Inhalt als String.
   * 
   * @return das gespeicherte XML-Dokument als String.
   */
  protected String getContent() {
    Contract.verify(isDocumentSet(), "Dieses Dokument ist leer!");

    return content.getContent();
  }



  /**
   * Liefert den im Objekt gespeicherten Inhalt über das übergebene Result.
   * 
   * @param result
   *        Ergebnis der Dokumentabfrage.
   * @throws TransformerException 
   *         wenn es zu einem generellen Fehler bei der Überführung des Source
   *         in result kam.
   */
  protected void getContent(Result result) throws TransformerException {
    Contract.verify(isDocumentSet(), "Dieses Dokument ist leer!");

    try {
      TransformerFactory factory = TransformerFactory.newInstance();
      Transformer transformer = factory.newTransformer();

      InputStream in = null;
      try {
        in = getDocumentInputStream();

        // The stored document is passed unchanged through an identity transform into result.
        Source source = createSource(in);

        transformer.transform(source, result);
      }
      finally {
        // The stream is closed even when the transform fails. Close errors are ignored so that the
        // transform's exception propagates.
        if (in != null) {
          try {
            in.close();
          }
          catch (Throwable exc) {
          }
        }
      }
    }
    catch (TransformerFactoryConfigurationError exc) {
      // TODO Exception handling!
      exc.printStackTrace();
    }
  }



  /**
   * Liefert den im Objekt gespeicherten Inhalt über das übergebene Result. Der
   * Inhalt wird dabei über das übergebene Stylesheet transformiert.
   * 
   * @param result
   *        Ergebnis der Dokumentabfrage.
   * @param stylesheet
   *        Das zu verwendende Stylesheet.
   * @throws TransformerException 
   *         wenn es zu einem generellen Fehler bei der Überführung des Source
   *         in result kam.
   */
  protected void getContent(Source stylesheet, Result result) throws TransformerException {
    Contract.verify(isDocumentSet(), "Dieses Dokument ist leer!");

    try {
      TransformerFactory factory = TransformerFactory.newInstance();
      // The stylesheet is compiled again on every call.
      Transformer transformer = factory.newTransformer(stylesheet);

      InputStream in = null;
      try {
        in = getDocumentInputStream();

        Source source = createSource(in);

        transformer.transform(source, result);
      }
      finally {
        if (in != null) {
          try {
            in.close();
          }
          catch (Throwable exc) {
          }
        }
      }
    }
    catch (TransformerFactoryConfigurationError exc) {
      // TODO Exception handling!
      exc.printStackTrace();
    }
  }

  /**
   * Liefert eine Source auf das gespeicherte Dokument, deren Parser wie bei
   * {@link #validate()} keine externen Entities und keine externe DTD lädt.
   */
  private Source createSource(InputStream in) throws TransformerException {
    XMLReader reader = new SAXParser();
    try {
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXException exc) {
      throw new TransformerException(exc);
    }
    return new SAXSource(reader, new InputSource(in));
  }



  /**
   * <p>
   * Interne Klasse, welche die Validierung/Überprüfung des zu setzenden
   * XML-Dokuments durchführt.
   * </p>
   */
  protected class DocumentValidater extends DefaultHandler {
    /**
     * true, wenn das Root-Element gefunden wurde oder false.
     */
    private boolean rootElementFound = false;



    /**
     * Standard-Konstruktor
     */
    public DocumentValidater() {
    }



    /**
     * Liefert <code>true</code>, wenn das Root-Element gefunden wurde; sonst
     * <code>false</code>.
     * 
     * @return <code>true</code>, wenn das Root-Element gefunden wurde; sonst
     *         <code>false</code>.
     */
    public boolean isRootElementFound() {
      return (rootElementFound);
    }



    /**
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    public void startDocument() throws SAXException {
      super.startDocument();

      // The flag is reset at each document start, so a handler used for more than one parse does
      // not carry over an earlier match.
      rootElementFound = false;
    }



    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri , String local , String raw , Attributes attrs ) throws SAXException {
      // The raw name is compared at any depth. If the root name occurs more than once,
      // validateRootElement runs once per occurrence.
      if (raw.equals(getRootElement())) {
        rootElementFound = true;

        try {
          validateRootElement(attrs);
        }
        catch (ValidationException exc) {
          // Exception durchreichen!
          throw new SAXException(exc);
        }
      }

      super.startElement(uri, local, raw, attrs);
    }



    //
    // DefaultHandler overrides.
    //
    /**
     * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
     */
    public void error(SAXParseException exc) throws SAXException {
      // Diese Exception muss weitergereicht werden, damit diese beim
      // Parsen innerhalb von validate() als ValidationException erkannt
      // und weiter verarbeitet wird.
      throw exc;
    }



    /**
     * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
     */
    public void warning(SAXParseException exc) throws SAXException {
      // Diese Warnungen sollen zu Errors werden.
      throw exc;
    }
  }

  /**
   * <p>
   * Der um Core-Spezifika angereicherte SAX-Writer.
   * </p>
   * 
   *
   */
  protected class CoreSaxWriter extends SaxWriter {
    /**
     * <p>
     * true, wenn das Root-Element gefunden wurde.
     * </p>
     */
    private boolean rootElementFound = false;



    /**
     * <p>
     * Standardkonstruktor.
     * </p>
     */
    public CoreSaxWriter() {
      super();
    }



    /**
     * <p>
     * true, wenn das Root-Element gefunden wurde.
     * </p>
     * 
     * @return true, wenn das Root-Element gefunden wurde.
     */
    public boolean isRootElementFound() {
      return (rootElementFound);
    }



    /**
     * <p>
     * Setzt das rootElementFound-Flag wieder zurück.
     * </p>
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    public void startDocument() throws SAXException {
      super.startDocument();

      rootElementFound = false;
    }



    /**
     * <p>
     * Überprüft das Element auf seine Daten sowie das Root-Elemente.
     * </p>
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri , String local , String raw , Attributes attrs ) throws SAXException {
      // When validateAtSetting() is false, the root element is neither marked nor checked, and
      // setContent(InputSource, int) skips its root check to match.
      if (validateAtSetting() && raw.equals(getRootElement())) {
        rootElementFound = true;

        try {
          validateRootElement(attrs);
        }
        catch (ValidationException exc) {
          // Exception durchreichen!
          throw new SAXException(exc);
        }
      }

      // The element reaches SaxWriter only after the root check has passed. A failed check stops
      // output at this element.
      super.startElement(uri, local, raw, attrs);
    }



    /**
     * <p>
     * Loggt den Fehler in den Client-Log.
     * </p>
     * 
     * @see de.quasavik.core.connect.document.util.SaxWriter#errPrintln(java.lang.String)
     */
    protected void errPrintln(String message) {
      // CoreSaxWriter is a non-static inner class, so an XMLDocument constructor has already run
      // and LOG is set.
      LOG.error(message);
    }



    /**
     * <p>
     * Loggt die Exception.
     * </p>
     * 
     * @see de.quasavik.core.connect.document.util.SaxWriter#errPrintStackTrace(java.lang.Exception)
     */
    protected void errPrintStackTrace(Exception e) {
      LOG.error("Beim Parsen des XML-Dokuments ist eine Exception aufgetreten!", e);
    }
  }
}
