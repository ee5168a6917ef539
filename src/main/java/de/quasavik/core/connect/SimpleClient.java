package de.quasavik.core.connect;

import de.quasavik.core.connect.document.DatMLRawDocument;
import de.quasavik.core.connect.document.DatMLResDocument;
import de.quasavik.core.connect.document.DocumentSource;
import de.quasavik.core.connect.document.DocumentSourceFactory;
import de.quasavik.core.connect.document.ValidationException;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.ClientLogger;
import de.quasavik.core.resource.DatmlSdfSource;
import de.werum.sis.xmlgen.XMLGeneratorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Properties;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Base64;

/**
 * Simple Client für den QUASAVIK Webservice.
 */
public class SimpleClient {

    // XML-Elemente der Verbindungseigenschaften
    private final static String XML_USERNAME = "username";
    /**
     * These element names are shared by the writer (getPropertiesAsXml) and the reader
     * (endElement). Renaming one changes the connprops format in both directions, so XML written
     * with the old name would no longer be read.
     */
    private final static String XML_PASSWORD = "password";
    private final static String XML_PROTOCOL = "protocol";
    private final static String XML_COMPRESSION = "compression";
    private final static String XML_ADDRESS_PRESELECTION = "addresspreselection";
    private final static String XML_ADDRESS_USE_URI = "addressuseuri";
    private final static String XML_PROXY_HOST = "proxyhost";
    private final static String XML_PROXY_PORT = "proxyport";
    private final static String XML_PROXY_USER = "proxyuser";
    private final static String XML_PROXY_PASSWORD = "proxypassword";
    private final static String XML_PROXY_DOMAIN = "proxydomain";
    private final static String XML_PROXY_AUTH_METHOD = "proxyauthmethod";
    private final static String XML_ROOT = "connprops";

    /**
     * Platform line separator, so the generated XML differs between systems (CRLF or LF). Reading
     * it back is unaffected, because the parser drops CR and turns LF into a space before
     * trimming.
     */
    private static final String XML_NEWLINE = System.getProperty("line.separator");

    /**
     * Both codecs belong to the instance. The inner parser reaches decoder through the enclosing
     * SimpleClient, so it cannot exist without one.
     */
    private final Base64.Encoder encoder = Base64.getEncoder();
    private final Base64.Decoder decoder = Base64.getMimeDecoder();

    public SimpleClient() {
        // This replaces the context class loader of the calling thread, not just something local
        // to this object. Everything that runs later on that thread resolves classes and resources
        // through this class's loader, so constructing a SimpleClient on a shared thread changes
        // that thread for other code too.
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

    }

    /**
     * Validiert den gegebenen XML-String gegen Schema und weitere Regeln.
     * 
     * Sofern der XML-String korrekt ist, wird ohne Problem zurueckgekehrt, andernfalls wird eine Exception geworfen.
     * 
     * @param datmlXml Zu validierender XML-String
     * @throws ValidationException Wird geworfen, wenn die Validierung fehlgeschlagen ist.
     */
    public void validate(String datmlXml) throws ValidationException {

        // DatML Dokument zusammenbauen
        DatMLRawDocument document = new DatMLRawDocument();
        // Validation runs on the document alone; no connection properties are involved and nothing
        // is sent.
        document.setDocument(datmlXml);

        // Dokument validieren
        document.validate();
    }

    /**
     * Erzeugt den XML-String fuer Anmeldedaten fuer dem QUASAVIK-Webservice.
     * 
     * Die Kennwoerter werden Base64-codiert abgelegt.
     * 
     * @param id Benutzerkennung
     * @param password Kennwort
     * @return XML-String fuer die Anmeldedaten
     */
    public String makeConnectionProperties(String id, String password) {

        // Properties zusammenbauen
        Properties properties = new Properties();
        // Properties rejects null values with a NullPointerException, so id and password must both
        // be non-null. Only these two keys are set, so no other connection setting appears in the
        // XML.
        properties.setProperty("client.username", id);
        properties.setProperty("client.password", password);

        // In XML umwandeln und zurueckkehren
        return getPropertiesAsXml(properties);
    }

    /**
     * Erzeugt den XML-String fuer Anmeldedaten fuer dem QUASAVIK-Webservice.
     * 
     * Die Kennwoerter werden Base64-codiert abgelegt.
     * 
     * @param configFileName Dateiname einer Properties-Datei mit den Konfigurationsparametern.
     * @return XML-String fuer die Anmeldedaten
     */
    public String makeConnectionProperties(String configFileName) throws Exception {

        // Properties aus der Datei lesen
        FileInputStream stream = new FileInputStream(configFileName);
        Properties properties = new Properties();
        // Only the client.* keys listed in getPropertiesAsXml reach the XML; any other keys in the
        // file are dropped.
        try {
            properties.load(stream);
        } finally {
            // Stream schliessen
            try {
                // A failing close is only logged. After a successful load the XML is still
                // returned.
                stream.close();
            } catch (Exception exc) {
                ClientLogger logger = ClientLogger.getLogger(getClass());
                logger.error("Fehler beim Schliessen der Eingabedatei:", exc);
            }
        }

        // In XML umwandeln und zurueckkehren
        return getPropertiesAsXml(properties);
    }

    /**
     * Erzeugt den XML-String fuer Anmeldedaten fuer dem QUASAVIK-Webservice.
     * 
     * Die Kennwoerter werden Base64-codiert abgelegt.
     * 
     * @param id Benutzerkennung
     * @param password Kennwort
     * @param configFileName Dateiname einer Properties-Datei mit den Konfigurationsparametern.
     * @return XML-String fuer die Anmeldedaten
     */
    public String makeConnectionProperties(String id, String password, String configFileName) throws Exception {

        // Properties aus der Datei lesen
        FileInputStream stream = new FileInputStream(configFileName);
        Properties properties = new Properties();
        // The file is loaded first, so the explicit id and password set next override any
        // client.username or client.password it contains.
        try {
            properties.load(stream);

            // Benutzername und Kennwort in Properties uebernehmen
            properties.setProperty("client.username", id);
            properties.setProperty("client.password", password);
        } finally {
            // Stream schliessen
            try {
                stream.close();
            } catch (Exception exc) {
                ClientLogger logger = ClientLogger.getLogger(getClass());
                logger.error("Fehler beim Schliessen der Eingabedatei:", exc);
            }
        }

        // In XML umwandeln und zurueckkehren
        return getPropertiesAsXml(properties);
    }

    /**
     * Uebertraegt den gegebenen XML-String ueber den QUASAVIK-Webservice.
     * 
     * Diese Methode kommuniziert mit dem Server und verpackt die Daten entsprechend. Dazu wird der zusammengebaute
     * DatML-XML-String ueber den Server kommuniziert, die Antwort entgegengenommen und inhaltlich ausgewertet. Wurde
     * der XML-String vom Server ohne Probleme verarbeitet, so wird als Rueckgabewert selbiger Stempel 'entry stamp'
     * zurueckgegeben.
     * 
     * @param datmlXml Zu uebertragener DatML-XML-String
     * @param connProps XML-String fuer die Anmeldedaten
     * @return Stempel fuer den QUASAVIK-Webservice
     * @throws SimpleClientResponseException Wird geworfen, wenn der Server einen Fehlerstatus meldet.
     * @throws Exception Wird im Fehlerfall geworfen
     */
    public String sendMessage(String datmlXml, String connProps) throws Exception {

        // Variablendeklaration
        String result = null;
        // Every call parses connProps again and builds its own Client. Nothing is kept between
        // calls, so changed settings take effect with the next call.
        Client client = null;
        DatMLRawDocument document = null;
        DataDelivery delivery = null;
        ResponseToDataDelivery response = null;

        // Properties an die erweiterte Konfiguration delegieren
        ClientConfig config = new ClientConfig(readPropertiesFromXml(connProps));

        // Client mit den angegebenen Anmeldedaten initialisieren
        client = new Client(config.getUserName(), config.getPassword(), config.getProperties());

        // DatML-Dokument erzeugen
        document = new DatMLRawDocument();
        document.setDocument(datmlXml);

        // Einlieferung erzeugen
        delivery = new DataDelivery(document);

        // Einlieferung uebertragen
        response = client.send(delivery);

        // Antwort behandeln
        if (null != response) {
            // A null response leaves result null, and the caller gets null without an exception.
            // Any status other than OK becomes a SimpleClientResponseException that carries the
            // status.
            if (response.getStatus() != ResponseStatus.OK) {
                throw new SimpleClientResponseException(response.getErrorText(), response.getStatus());
            } else {

                // Entry stamp auswerten
                result = response.getEntryStamp();
            }
        }

        // Ergebnis zurueckliefern
        return result;
    }

    /**
     * Uebertraegt den gegebenen XML-String ueber den QUASAVIK-Webservice.
     * 
     * Diese Methode kommuniziert mit dem Server und verpackt die Daten entsprechend. Dazu wird der zusammengebaute
     * DatML-XML-String ueber den Server kommuniziert, die Antwort entgegengenommen und inhaltlich ausgewertet. Wurde
     * der XML-String vom Server ohne Probleme verarbeitet, so wird das entsprechende Protokoll als Rueckgabewert
     * zurueckgegeben.
     * 
     * @param datmlXml Zu uebertragener DatML-XML-String
     * @param connProps XML-String fuer die Anmeldedaten
     * @return Protokoll, oder der Stempel, falls die Antwort kein Protokoll enthaelt
     * @throws SimpleClientResponseException Wird geworfen, wenn der Server einen Fehlerstatus meldet.
     * @throws Exception Wird im Fehlerfall geworfen
     */
    public String sendMessageAndGetProtocol(String datmlXml, String connProps) throws Exception {

        // Variablendeklaration
        String result = null;
        Client client = null;
        DatMLRawDocument document = null;
        DataDelivery delivery = null;
        ResponseToDataDelivery response = null;

        // Properties an die erweiterte Konfiguration delegieren
        ClientConfig config = new ClientConfig(readPropertiesFromXml(connProps));

        // Client mit den angegebenen Anmeldedaten initialisieren
        client = new Client(config.getUserName(), config.getPassword(), config.getProperties());

        // DatML-Dokument erzeugen
        document = new DatMLRawDocument();
        document.setDocument(datmlXml);

        // Einlieferung erzeugen
        delivery = new DataDelivery(document);

        // Einlieferung uebertragen
        response = client.send(delivery);

        // Antwort behandeln
        if (null != response) {
            if (response.getStatus() != ResponseStatus.OK) {
                throw new SimpleClientResponseException(response.getErrorText(), response.getStatus());
            } else {

                // Protokoll auswerten
                DatMLResDocument protocol = response.getProtocol();

                // Ohne Protokoll in der Antwort wird der Stempel zurueckgegeben
                if (protocol == null) {
                    // Falls back to the entry stamp. Both are plain Strings, so the caller cannot
                    // tell from the return value alone which of the two it got.
                    result = response.getEntryStamp();
                } else {

                    // Das Protokoll ist bereits in der Antwort enthalten
                    result = protocol.getDocument();
                }
            }
        }

        // Ergebnis zurueckliefern
        return result;
    }

    /**
     * Uebertraegt die Datei ueber den QUASAVIK-Webservice.
     * 
     * Diese Methode kommuniziert mit dem Server und verpackt die Daten entsprechend. Dazu wird der zusammengebaute
     * DatML-XML-String ueber den Server kommuniziert, die Antwort entgegengenommen und inhaltlich ausgewertet. Wurde
     * der XML-String vom Server ohne Probleme verarbeitet, so wird das entsprechende Protokoll als Rueckgabewert
     * zurueckgegeben.
     * 
     * @param filePath Zu uebertragende Datei
     * @param connProps XML-String fuer die Anmeldedaten
     * @return Protokoll, oder der Stempel, falls die Antwort kein Protokoll enthaelt
     * @throws SimpleClientResponseException Wird geworfen, wenn der Server einen Fehlerstatus meldet.
     * @throws Exception Wird im Fehlerfall geworfen
     */
    public String sendFile(String filePath, String connProps) throws Exception {

        // Variablendeklaration
        String result = null;
        Client client = null;
        DatMLRawDocument document = null;
        DataDelivery delivery = null;
        ResponseToDataDelivery response = null;

        // Properties an die erweiterte Konfiguration delegieren
        ClientConfig config = new ClientConfig(readPropertiesFromXml(connProps));

        // Client mit den angegebenen Anmeldedaten initialisieren
        client = new Client(config.getUserName(), config.getPassword(), config.getProperties());

        // File Object zusammenbauen
        File file = new File(filePath);

        // DatML-Quelle erzeugen
        DocumentSource documentSource = DocumentSourceFactory.createDocumentSource(file);

        // DatML-Dokument erzeugen
        document = new DatMLRawDocument();
        // Unlike the string variants, the document is set from a DocumentSource for the file, and
        // the delivery also carries the file name.
        document.setDocument(documentSource);

        // Einlieferung erzeugen
        delivery = new DataDelivery(document, file.getName());

        // Einlieferung uebertragen
        response = client.send(delivery);

        // Antwort behandeln
        if (null != response) {
            if (response.getStatus() != ResponseStatus.OK) {
                throw new SimpleClientResponseException(response.getErrorText(), response.getStatus());
            } else {

                // Protokoll auswerten
                DatMLResDocument protocol = response.getProtocol();

                // Ohne Protokoll in der Antwort wird der Stempel zurueckgegeben
                if (protocol == null) {
                    result = response.getEntryStamp();
                } else {

                    // Das Protokoll ist bereits in der Antwort enthalten
                    result = protocol.getDocument();
                }
            }
        }

        // Ergebnis zurueckliefern
        return result;
    }

    /**
     * Bezieht in der angegebenen Version das Protokoll zum gegebenen Stempel vom QUASAVIK-Webservice.
     * 
     * Diese Methode kommuniziert mit dem Server und verpackt die Daten entsprechend. Dazu wird der zusammengebaute
     * Protokoll-Request ueber den Server kommuniziert und die zurueckgelieferte Antwort inhaltlich ausgewertet.
     * 
     * @param entryStamp Stempel fuer den QUASAVIK-Webservice
     * @param datmlResVersion Gewuenschte DatML/RES-Version, optional
     * @param connProps XML-String fuer die Anmeldedaten
     * @return DatML-XML-String des angeforderten Dokumentes
     * @throws SimpleClientResponseException Wird geworfen, wenn der Server einen Fehlerstatus meldet.
     * @throws Exception Wird im Fehlerfall geworfen
     */
    public String fetchProtocol(String entryStamp, String datmlResVersion, String connProps) throws Exception {

        // Variablendeklaration
        String result = null;
        ProtocolRequest protocolRequest = null;
        ResponseToProtocolRequest response = null;

        // Properties an die erweiterte Konfiguration delegieren
        ClientConfig config = new ClientConfig(readPropertiesFromXml(connProps));

        // Client mit den angegebenen Anmeldedaten initialisieren
        Client client = new Client(config.getUserName(), config.getPassword(), config.getProperties());

        // Protokoll-Request erzeugen
        protocolRequest = new ProtocolRequest(entryStamp);
        // Without a version the request keeps its own default; setDatMLResVersion is never called
        // with null.
        if (datmlResVersion != null) {
            protocolRequest.setDatMLResVersion(datmlResVersion);
        }

        // Anfrage senden
        response = client.send(protocolRequest);

        // Antwort behandeln
        if (null != response) {

            // Ergebnis auswerten
            if (response.getStatus() != ResponseStatus.OK) {
                // On OK the protocol is read without a null check, so this path expects every OK
                // response to a protocol request to carry one.
                throw new SimpleClientResponseException(response.getErrorText(), response.getStatus());
            } else {

                // DatMLRes Dokument auswerten
                result = response.getProtocol().getDocument();
            }
        }

        // Ergebnis zurueckliefern
        return result;
    }

    /**
     * Bezieht die angegebene Erhebungsdefinition vom QUASAVIK-Webservice.
     * 
     * Diese Methode kommuniziert mit dem Server und verpackt die Daten entsprechend. Dazu wird der zusammengebaute
     * Ressourcen-Request ueber den Server kommuniziert und die zurueckgelieferte Antwort inhaltlich ausgewertet.
     * 
     * @param statisticId Kennung der Statistik
     * @param referencePeriod Berichtszeitraum
     * @param collector Erhebende Stelle
     * @param resourceId Kennung der Ressource
     * @param connProps XML-String fuer die Anmeldedaten
     * @return Inhalt der Erhebungsdefinition als String
     * @throws SimpleClientResponseException Wird geworfen, wenn der Server einen Fehlerstatus meldet.
     * @throws Exception Wird im Fehlerfall geworfen
     */
    public String fetchSurveyDefinition(String statisticId, String referencePeriod, String collector,
            String resourceId, String connProps) throws Exception {

        // Variablendeklaration
        String result = null;
        // The request constructor takes collector before referencePeriod, the reverse of this
        // method's parameter order.
        GetSurveyDefinitionResourceRequest surveyRequest = null;
        ResponseToGetResourceRequest response = null;

        // Properties an die erweiterte Konfiguration delegieren
        ClientConfig config = new ClientConfig(readPropertiesFromXml(connProps));

        // Client mit den angegebenen Anmeldedaten initialisieren
        Client client = new Client(config.getUserName(), config.getPassword(), config.getProperties());

        // Definition-Request erzeugen
        surveyRequest = new GetSurveyDefinitionResourceRequest(statisticId, collector, referencePeriod, resourceId);

        // Anfrage senden
        response = client.send(surveyRequest);

        // Antwort behandeln
        if (null != response) {

            // Ergebnis auswerten
            if (response.getStatus() != ResponseStatus.OK) {
                throw new SimpleClientResponseException(response.getErrorText(), response.getStatus());
            } else {

                // Erhebungsdefinition auswerten
                byte[] data = response.getResourceData();
                // The text is taken from the resource's Reader. data itself is only used to build
                // the resource and to size the writer.
                DatmlSdfSource resource = new DatmlSdfSource(response.getResourceId(), data);

                // Reader instanziieren und zusammensetzen
                StringWriter writer = null;
                Reader reader = null;
                try {
                    // data.length only sets the initial capacity; the writer grows as needed.
                    writer = new StringWriter(data.length);
                    reader = resource.getReader();

                    char[] buffer = new char[4096];
                    int len;
                    // read returns -1 at the end of the stream, which ends the loop. The 4096
                    // buffer only sets the chunk size, not a limit on the content length.
                    while ((len = reader.read(buffer)) > 0) {
                        writer.write(buffer, 0, len);
                    }
                    // Closing a StringWriter has no effect, so toString still works afterwards and
                    // the second close in finally does no harm.
                    writer.close();

                    // reader schliessen
                    try {
                        reader.close();
                        // Clearing reader after a successful close keeps the finally block from
                        // closing it twice. If close fails, the error is printed, reader stays
                        // set, and finally tries once more, ignoring a second failure.
                        reader = null;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    result = writer.toString();
                } finally {

                    // Writer schliessen
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (Exception e) {
                        }
                    }
                    // Reader schliessen
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        // Ergebnis zurueckliefern
        return result;
    }

    /**
     * Uebertraegt den gegebenen DatML-XML-String als Pruefanfrage ueber den QUASAVIK-Webservice.
     * 
     * Diese Methode kommuniziert mit dem Server und verpackt die Daten entsprechend. Dazu wird der zusammengebaute
     * Pruef-Request ueber den Server kommuniziert, die Antwort entgegengenommen und inhaltlich ausgewertet. Wurde
     * der XML-String vom Server ohne Probleme verarbeitet, so wird das Protokoll als String zurueckgegeben.
     * 
     * @param datmlXml Zu uebertragener DatML-XML-String
     * @param connProps XML-String fuer die Anmeldedaten
     * @return DatML-XML-String des Protokolls
     * @throws SimpleClientResponseException Wird geworfen, wenn der Server einen Fehlerstatus meldet.
     * @throws Exception Wird im Fehlerfall geworfen
     */
    public String checkMessage(String datmlXml, String connProps) throws Exception {
        // -1 means no inspection level is set on the request.
        return checkMessage(datmlXml, connProps, -1);
    }

    /**
     * Uebertraegt den gegebenen DatML-XML-String als Pruefanfrage ueber den QUASAVIK-Webservice.
     * 
     * Diese Methode kommuniziert mit dem Server und verpackt die Daten entsprechend. Dazu wird der zusammengebaute
     * Pruef-Request ueber den Server kommuniziert, die Antwort entgegengenommen und inhaltlich ausgewertet. Wurde
     * der XML-String vom Server ohne Probleme verarbeitet, so wird das Protokoll als String zurueckgegeben.
     * 
     * @param datmlXml Zu uebertragener DatML-XML-String
     * @param connProps XML-String fuer die Anmeldedaten
     * @param inspectionLevel Pruefstufe, auf die der Webservice die optionale Datenpruefung ausfuehren soll (-1: keine
     *            Angabe, 1: Syntax, 2: Semantik, 3: Autorisierung, 4: Daten)
     * @return DatML-XML-String des Protokolls
     * @throws SimpleClientResponseException Wird geworfen, wenn der Server einen Fehlerstatus meldet.
     * @throws Exception Wird im Fehlerfall geworfen
     */
    public String checkMessage(String datmlXml, String connProps, int inspectionLevel) throws Exception {

        // Variablendeklaration
        String result = null;
        Client client = null;
        DatMLRawDocument document = null;
        CheckDeliveryRequest checkRequest = null;
        ResponseToCheckDeliveryRequest response = null;

        // Properties an die erweiterte Konfiguration delegieren
        ClientConfig config = new ClientConfig(readPropertiesFromXml(connProps));

        // Client mit den angegebenen Anmeldedaten initialisieren
        client = new Client(config.getUserName(), config.getPassword(), config.getProperties());

        // DatML-Dokument erzeugen
        document = new DatMLRawDocument();
        document.setDocument(datmlXml);

        // Einlieferung erzeugen
        checkRequest = new CheckDeliveryRequest(document);

        // Gegebenenfalls Inspektionslevel einstellen
        if (inspectionLevel != -1) {

            // Inspektionslevel auswerten
            if (inspectionLevel == 1) {
                // Only -1 and 1 to 4 are accepted. Any other value throws IllegalArgumentException
                // after the Client is created but before anything is sent.
                checkRequest.setInspectionLevel(InspectionLevel.SYNTAX);
            } else if (inspectionLevel == 2) {
                checkRequest.setInspectionLevel(InspectionLevel.SEMANTICS);
            } else if (inspectionLevel == 3) {
                checkRequest.setInspectionLevel(InspectionLevel.AUTHORIZATION);
            } else if (inspectionLevel == 4) {
                checkRequest.setInspectionLevel(InspectionLevel.DATA);
            } else {
                throw new IllegalArgumentException("Ungueltige Pruefstufe: " + inspectionLevel);
            }
        }

        // Einlieferung uebertragen
        response = client.send(checkRequest);

        // Antwort behandeln
        if (null != response) {
            if (response.getStatus() != ResponseStatus.OK) {
                throw new SimpleClientResponseException(response.getErrorText(), response.getStatus());
            } else {

                // Protokoll auswerten
                result = response.getProtocol().getDocument();
            }
        }

        // Ergebnis zurueckliefern
        return result;
    }

    /**
     * Uebertraegt die gegebene Datei als Pruefanfrage ueber den QUASAVIK-Webservice.
     * 
     * Diese Methode kommuniziert mit dem Server und verpackt die Daten entsprechend. Dazu wird der zusammengebaute
     * Pruef-Request ueber den Server kommuniziert, die Antwort entgegengenommen und inhaltlich ausgewertet. Wurde
     * der XML-String vom Server ohne Probleme verarbeitet, so wird das Protokoll als String zurueckgegeben.
     * 
     * @param filePath Zu uebertragende Datei
     * @param connProps XML-String fuer die Anmeldedaten
     * @param inspectionLevel Pruefstufe, auf die der Webservice die optionale Datenpruefung ausfuehren soll (-1: keine
     *            Angabe, 1: Syntax, 2: Semantik, 3: Autorisierung, 4: Daten)
     * @return DatML-XML-String des Protokolls
     * @throws SimpleClientResponseException Wird geworfen, wenn der Server einen Fehlerstatus meldet.
     * @throws Exception Wird im Fehlerfall geworfen
     */
    public String checkFile(String filePath, String connProps, int inspectionLevel) throws Exception {

        // Variablendeklaration
        String result = null;
        Client client = null;
        DatMLRawDocument document = null;
        CheckDeliveryRequest checkRequest = null;
        ResponseToCheckDeliveryRequest response = null;

        // Properties an die erweiterte Konfiguration delegieren
        ClientConfig config = new ClientConfig(readPropertiesFromXml(connProps));

        // Client mit den angegebenen Anmeldedaten initialisieren
        client = new Client(config.getUserName(), config.getPassword(), config.getProperties());

        // File Object zusammenbauen
        File file = new File(filePath);

        // DatML-Quelle erzeugen
        DocumentSource documentSource = DocumentSourceFactory.createDocumentSource(file);

        // DatML-Dokument erzeugen
        document = new DatMLRawDocument();
        // Built from a DocumentSource like sendFile, but unlike sendFile the file name is not
        // passed with the request.
        document.setDocument(documentSource);

        // Einlieferung erzeugen
        checkRequest = new CheckDeliveryRequest(document);

        // Gegebenenfalls Inspektionslevel einstellen
        if (inspectionLevel != -1) {

            // Inspektionslevel auswerten
            if (inspectionLevel == 1) {
                // Same mapping and the same rejection of unknown levels as checkMessage; both
                // lists have to be changed together.
                checkRequest.setInspectionLevel(InspectionLevel.SYNTAX);
            } else if (inspectionLevel == 2) {
                checkRequest.setInspectionLevel(InspectionLevel.SEMANTICS);
            } else if (inspectionLevel == 3) {
                checkRequest.setInspectionLevel(InspectionLevel.AUTHORIZATION);
            } else if (inspectionLevel == 4) {
                checkRequest.setInspectionLevel(InspectionLevel.DATA);
            } else {
                throw new IllegalArgumentException("Ungueltige Pruefstufe: " + inspectionLevel);
            }
        }

        // Einlieferung uebertragen
        response = client.send(checkRequest);

        // Antwort behandeln
        if (null != response) {
            if (response.getStatus() != ResponseStatus.OK) {
                throw new SimpleClientResponseException(response.getErrorText(), response.getStatus());
            } else {

                // Protokoll auswerten
                result = response.getProtocol().getDocument();
            }
        }

        // Ergebnis zurueckliefern
        return result;
    }

    /**
     * Pingt den QUASAVIK-Webservice an.
     * 
     * Diese Methode kommuniziert mit dem Server und verpackt die Daten entsprechend. Dazu wird der zusammengebaute
     * Ping-Request ueber den Server kommuniziert.
     * 
     * @param connProps XML-String fuer die Anmeldedaten
     * @throws SimpleClientResponseException Wird geworfen, wenn der Server einen Fehlerstatus meldet.
     * @throws Exception Wird im Fehlerfall geworfen
     */
    public void ping(String connProps) throws Exception {

        // Properties an die erweiterte Konfiguration delegieren
        ClientConfig config = new ClientConfig(readPropertiesFromXml(connProps));

        // Keine Anmeldedaten gegeben? -> Ping-Kennung setzen
        String userName = config.getUserName();
        char[] password = config.getPassword();
        // Ping works without credentials in connProps, in which case fixed placeholder values are
        // sent. Credentials that are given are used unchanged.
        if (userName == null) {
            userName = "ping_kennung";
        }
        if (password == null) {
            password = "ping_password".toCharArray();
        }

        // Client mit den angegebenen Anmeldedaten initialisieren
        Client client = new Client(userName, password, config.getProperties());

        // Ping-Request erzeugen
        PingRequest pingRequest = new PingRequest();

        // Einlieferung uebertragen
        ResponseToPingRequest response = client.send(pingRequest);

        // Antwort behandeln
        if (null != response) {
            if (response.getStatus() != ResponseStatus.OK) {
                throw new SimpleClientResponseException(response.getErrorText(), response.getStatus());
            }
        }
    }

    /**
     * Gibt zu gegebenen Properties das entsprechende XML zurueck.
     * 
     * @param properties Die gegebenen Properties
     * @return XML-String fuer die gegebenen Properties
     */
    protected String getPropertiesAsXml(Properties properties) {

        // StringBuffer instanziieren
        StringBuffer xmlBuffer = new StringBuffer();

        // Metainformationen hinzufuegen
        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuffer.append(XML_NEWLINE);
        // The parser checks neither the root name nor the version attribute; only the child
        // element names matter.
        xmlBuffer.append("<connprops version=\"1.0\">");
        xmlBuffer.append(XML_NEWLINE);

        // Properties hinzufuegen
        generateXml(xmlBuffer, XML_USERNAME, properties.getProperty("client.username"));
        // Elements are written in this fixed order, and a missing or empty value writes no
        // element. Example for user abc with password abc: <username>abc</username>, then
        // <password>[YWJj]</password>, each indented by three spaces on its own line.
        generatePasswordXml(xmlBuffer, XML_PASSWORD, properties.getProperty("client.password"));
        generateXml(xmlBuffer, XML_PROTOCOL, properties.getProperty("client.protocol"));
        generateXml(xmlBuffer, XML_COMPRESSION, properties.getProperty("client.compression"));
        generateXml(xmlBuffer, XML_ADDRESS_PRESELECTION, properties.getProperty("client.address.preselection"));
        generateXml(xmlBuffer, XML_ADDRESS_USE_URI, properties.getProperty("client.address.useURI"));
        generateXml(xmlBuffer, XML_PROXY_HOST, properties.getProperty("client.proxy.host"));
        generateXml(xmlBuffer, XML_PROXY_PORT, properties.getProperty("client.proxy.port"));
        generateXml(xmlBuffer, XML_PROXY_USER, properties.getProperty("client.proxy.user"));
        generatePasswordXml(xmlBuffer, XML_PROXY_PASSWORD, properties.getProperty("client.proxy.password"));
        generateXml(xmlBuffer, XML_PROXY_DOMAIN, properties.getProperty("client.proxy.domain"));
        generateXml(xmlBuffer, XML_PROXY_AUTH_METHOD, properties.getProperty("client.proxy.authmethod"));

        // Schliessende Metainformationen hinzufuegen
        xmlBuffer.append("</connprops>");
        xmlBuffer.append(XML_NEWLINE);

        // Ergebnis zurueckgeben
        return xmlBuffer.toString();
    }

    /**
     * Erzeugt zu gegebenen Daten das entsprechende XML und haengt es an den gegebenen Buffer an.
     * 
     * @param buffer StringBuffer, dem die Daten angehaengt werden sollen
     * @param xmlElement XML-Element, das dem Wert zugeordnet werden soll
     * @param value Wert, der als XML-Knoten zusammengebaut werden soll
     */
    private void generateXml(StringBuffer buffer, String xmlElement, String value) {
        // Wert zusammenbauen, sofern er gesetzt ist
        if ((value != null) && (value.length() > 0)) {
            // An empty string is treated like null and no element is written, so reading the XML
            // back yields no property rather than an empty one. The value is escaped but the
            // element name is not.
            buffer.append("   <" + xmlElement + ">");
            buffer.append(XMLGeneratorUtil.escapeStringXML(value));
            buffer.append("</" + xmlElement + ">");
            buffer.append(XML_NEWLINE);
        }
    }

    /**
     * Erzeugt zu gegebenen Daten das Base64 codierte XML und haengt es an den gegebenen Buffer an.
     * 
     * @param buffer StringBuffer, dem die Daten angehaengt werden sollen
     * @param xmlElement XML-Element, das dem Wert zugeordnet werden soll
     * @param password Wert, der als Base64 codiertes XML-Element zusammengebaut werden soll
     */
    private void generatePasswordXml(StringBuffer buffer, String xmlElement, String password) {

        // Base64-kodiert zusammenbauen
        if ((password != null) && (password.length() > 0)) {
            buffer.append("   <" + xmlElement + ">");
            // Square brackets mark an encoded value. convertPasswords decodes only values that
            // start with [ and end with ], so a plain password in hand-written XML passes through
            // unchanged. getBytes uses the platform charset, as does new String in
            // convertPasswords, so non-ASCII passwords round-trip only between systems with the
            // same default charset.
            buffer.append(XMLGeneratorUtil.escapeStringXML("[" + encoder.encodeToString(password.getBytes()) + "]"));
            buffer.append("</" + xmlElement + ">");
            buffer.append(XML_NEWLINE);
        }
    }

    /**
     * Liest die Verbindungseigenschaften aus dem gegebenen XML.
     * 
     * @param connprops XML der Konfiguration
     * @return Entsprechende Properties fuer die Konfiguration
     * @throws Exception
     */
    protected Properties readPropertiesFromXml(String connprops) throws Exception {

        // Parser initialisieren und ausfuehren
        ConnPropsXmlParser parser = new ConnPropsXmlParser();
        // A new parser is created per call, so collected text and properties from one call never
        // carry into the next. The parser is an inner class and decodes with this instance's
        // decoder.
        return parser.parseXmlProperties(connprops);
    }

    /**
     * Parser zur Analyse der XML-Konfigurationsdaten. Es findet kein Mapping auf ein DOM-Modell statt.
     */
    protected class ConnPropsXmlParser extends DefaultHandler {

        // Text-Puffer, um Character-Daten zu akkumulieren
        private char[] textBuffer;

        // Index auf die naechste Stelle im textBuffer, die besetzt werden kann
        private int bufferIndex = 0;

        // maximale Anzahl an Zeichen, die der textBuffer aufnehmen kann
        private static final int maxChars = 4096;

        // Properties, die die eigentlichen Werte halten
        Properties properties = null;

        /**
         * Konstruktor
         */
        public ConnPropsXmlParser() {

            // Puffer anlegen und mit Leerzeichen fuellen
            textBuffer = new char[maxChars];
            // The parser is flat and ignores nesting. Each element end takes the text collected
            // since the previous element end and stores it if the name is known. Unknown elements
            // are discarded, and a repeated element overwrites the earlier value.
            Arrays.fill(textBuffer, ' ');
        }

        /**
         * Eigentliche XML-Analyse (einfach, aber schnell).
         * 
         * @param connProps XML-String, dessen Daten eingelesen werden sollen
         */
        public Properties parseXmlProperties(String connProps) throws Exception {

            // Properties zum Zusammenbauen initialisieren
            properties = new Properties();

            // Variablendeklaration
            XMLReader parser = new SAXParser();

            // Externe Entitaeten und DTDs nicht laden
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // External entities and external DTDs are not loaded, so parsing connProps does not
            // read files or open connections for them.
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // Setzen der handler und error handler
            parser.setContentHandler(this);
            // DefaultHandler ignores warnings and recoverable errors and rethrows fatal ones, so
            // only malformed XML aborts parsing.
            parser.setErrorHandler(this);

            // Parsen der Eingabe
            StringReader reader = new StringReader(connProps);
            // A null connProps makes StringReader throw a NullPointerException. Passwords are
            // decoded only after the whole document is read, since the elements may come in any
            // order.
            parser.parse(new InputSource(reader));

            // Passwords dekodieren
            convertPasswords();

            // Ergebnis zurueckgeben
            return properties;
        }

        /**
         * Methode, die am Ende eines Elements aufgerufen wird.
         * 
         * @param uri Namespace-URI
         * @param name Lokaler Name
         * @param raw Qualified Name des soeben beendeten Elements
         */
        @Override
        public void endElement(String uri, String name, String raw) {

            // Variablendeklaration
            String value;

            // Character-Daten speichern (auf gekuerzten String)
            if (bufferIndex > 0) {
                // The buffer is cleared only at element ends, so it also holds the whitespace
                // between tags before this element, and trim removes it. Example: <connprops>, a
                // line break and three spaces, then <username> a </username> collects four spaces
                // plus " a " and stores "a". Leading and trailing spaces of a value are lost the
                // same way.
                value = String.copyValueOf(textBuffer, 0, bufferIndex).trim();
            } else {
                // An empty element stores an empty string, which still counts as set.
                value = "";
            }

            // Den Properties wird der jeweilige Wert zugewiesen
            if (XML_USERNAME.equals(raw)) {
                // Names are matched against the qualified name, so a namespace prefix on an
                // element keeps it from being recognised.
                properties.setProperty("client.username", value);
            } else if (XML_PASSWORD.equals(raw)) {
                properties.setProperty("client.password", value);
            } else if (XML_PROTOCOL.equals(raw)) {
                properties.setProperty("client.protocol", value);
            } else if (XML_COMPRESSION.equals(raw)) {
                properties.setProperty("client.compression", value);
            } else if (XML_ADDRESS_PRESELECTION.equals(raw)) {
                properties.setProperty("client.address.preselection", value);
            } else if (XML_ADDRESS_USE_URI.equals(raw)) {
                properties.setProperty("client.address.useURI", value);
            } else if (XML_PROXY_HOST.equals(raw)) {
                properties.setProperty("client.proxy.host", value);
            } else if (XML_PROXY_PORT.equals(raw)) {
                properties.setProperty("client.proxy.port", value);
            } else if (XML_PROXY_USER.equals(raw)) {
                properties.setProperty("client.proxy.user", value);
            } else if (XML_PROXY_PASSWORD.equals(raw)) {
                properties.setProperty("client.proxy.password", value);
            } else if (XML_PROXY_DOMAIN.equals(raw)) {
                properties.setProperty("client.proxy.domain", value);
            } else if (XML_PROXY_AUTH_METHOD.equals(raw)) {
                properties.setProperty("client.proxy.authmethod", value);
            }
            // The buffer is cleared after every element, recognised or not, including the root.
            clearTextBuffer();
        }

        /**
         * Methode, die aufgerufen wird, wenn Characters analysiert wurden.
         * 
         * @param ch Character Daten
         * @param start Start-Index im Feld
         * @param length Anzahl an gueltigen Zeichen im Feld
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {

            // Alle Daten betrachten
            for (int i = start; (i < start + length) && (bufferIndex < maxChars); i++) {
                // Collection stops silently at maxChars (4096) per element, and further characters
                // are dropped. CR and tab are removed and LF becomes a space: a CR LF between a
                // and b gives "a b", and a tab between them gives "ab".
                switch (ch[i]) {

                    // CR und Tabs werden ignoriert
                    case '\r':
                    case '\t':
                        break;

                    // LF wird durch Leerzeichen ersetzt
                    case '\n':
                        textBuffer[bufferIndex++] = ' ';
                        break;

                    // Alle anderen Zeichen (inkl. Leerzeichen) werden
                    // uebernommen
                    default:
                        textBuffer[bufferIndex++] = ch[i];
                        break;
                }
            }
        }

        /**
         * Leert den TextBuffer.
         */
        private void clearTextBuffer() {
            bufferIndex = 0;
        }

        /**
         * Dekodiert alle zuletzt eingelesenen Kennworter.
         */
        protected void convertPasswords() throws IOException {

            // Client-Password
            String password = properties.getProperty("client.password");
            // Only values wrapped in [ and ] are decoded. Anything else, including an unbracketed
            // Base64 string, is kept as plain text.
            if (password != null && (password.startsWith("[") && password.endsWith("]"))) {
                password = password.substring(1, password.length() - 1);
                // Decoded with the platform default charset, matching password.getBytes() in
                // generatePasswordXml.
                password = new String(decoder.decode(password));

                // Den Properties wird der jeweilige Wert zugewiesen
                properties.setProperty("client.password", password);
            }

            // Proxy-Password
            String proxyPassword = properties.getProperty("client.proxy.password");
            // Same rule for the proxy password. Any further encoded element has to be handled here
            // as well as in getPropertiesAsXml.
            if (proxyPassword != null && (proxyPassword.startsWith("[") && proxyPassword.endsWith("]"))) {
                proxyPassword = proxyPassword.substring(1, proxyPassword.length() - 1);
                proxyPassword = new String(decoder.decode(proxyPassword));

                // Den Properties wird der jeweilige Wert zugewiesen
                properties.setProperty("client.proxy.password", proxyPassword);
            }
        }
    }
}
