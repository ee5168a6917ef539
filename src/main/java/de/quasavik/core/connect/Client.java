/*
 * Sends requests to a CORE.connect server and hands back the typed response. Every constructor
 * ends in init, which stores the authenticator and configuration, sets up the shared static logger
 * and obtains a protocol handler from ProtocolHandlerFactory for that configuration. Each send
 * overload logs, runs validateRequest and then delegates to the protocol handler. validateRequest
 * checks that the request is complete and that the server supports the configured transfer
 * protocol. The handler's generic Response is cast to the response subtype that matches the
 * request. Status listeners live on the protocol handler, and validateRequest signals the
 * completeness step through it. main is a command-line driver that turns flag/value pairs into one
 * of four actions.
 */
package de.quasavik.core.connect;

import de.quasavik.core.connect.document.DatMLRawDocument;
import de.quasavik.core.connect.document.DocumentSourceFactory;
import de.quasavik.core.connect.transfer.ProtocolHandlerBase;
import de.quasavik.core.connect.transfer.ProtocolHandlerFactory;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.ClientLogger;
import de.quasavik.core.connect.util.Contract;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Hauptklasse zum Zugriff auf CORE.connect.
 */
public final class Client {

  /**
   * Keys for the Properties handed to the constructors; main also reads PROPERTY_USERNAME and
   * PROPERTY_PASSWORD from its config file when they are not given on the command line.
   */
  public static final String PROPERTY_LOG_LEVEL = "client.log.level";
  public static final String PROPERTY_LOG_FILE = "client.log.file";
  public static final String PROPERTY_CERTIFICATE_DIR = "client.certificate.dir";

  public static final String PROPERTY_USERNAME = "client.username";
  public static final String PROPERTY_PASSWORD = "client.password";

  public static final String PROPERTY_PROTOCOL = "client.protocol";
  public static final String PROPERTY_COMPRESSION = "client.compression";
  public static final String PROPERTY_ADDRESS_PRESELECTION = "client.address.preselection";
  public static final String PROPERTY_ADDRESS_USE_URI = "client.address.useURI";

  public static final String PROPERTY_PROXY_HOST = "client.proxy.host";
  public static final String PROPERTY_PROXY_PORT = "client.proxy.port";
  public static final String PROPERTY_PROXY_USER = "client.proxy.user";
  public static final String PROPERTY_PROXY_PASSWORD = "client.proxy.password";
  public static final String PROPERTY_PROXY_DOMAIN = "client.proxy.domain";
  public static final String PROPERTY_PROXY_AUTH_METHOD = "client.proxy.authmethod";

  /**
   * Shared by all instances and null until the first constructor runs initializeLogger; volatile
   * so the double-checked locking there publishes the logger safely to other threads.
   */
  private static volatile ClientLogger LOG = null;
  private final static String CONNECT_VENDOR = "QUASAVIK";
  private final static String CONNECT_VENDOR_ID = "ZV";

  /**
   * These three fields are set only in init, which every constructor calls, so send and listener
   * methods can rely on them after construction.
   */
  private ClientConfig config = null;
  private ClientAuthenticator authenticator = null;
  private ProtocolHandlerBase protocolHandler = null;

  /**
   * Konstruktor.
   * 
   * @param userName
   * @param password
   * @see UserPasswordAuthenticator
   */
  public Client(String userName, char[] password) {
    this(new UserPasswordAuthenticator(userName, password));
  }

  public Client(String userName, char[] password, Properties conf) {
    this(new UserPasswordAuthenticator(userName, password), conf);
  }

  public Client(ClientAuthenticator authenticator) {
    init(authenticator, new ClientConfig());
  }

  public Client(ClientAuthenticator authenticator, Properties conf) {
    init(authenticator, new ClientConfig(conf));
  }

  /**
   * Zum Lesen der Eigenschaften. Der Benutzername und das Passwort müssen Namensgleich wie unter
   * {@link Client#PROPERTY_USERNAME} bzw {@link Client#PROPERTY_PASSWORD} gesetzt sein
   * 
   * @param conf
   * @see UserPasswordAuthenticator
   */
  public Client(Properties conf) {
    // Username and password are read from the same Properties object that configures the client,
    // under PROPERTY_USERNAME and PROPERTY_PASSWORD.
    this(new UserPasswordAuthenticator(conf), conf);
  }

  public String getVersion() {
    // Filled once by the static block at class load, and "?" when the package carries no
    // specification version.
    return CONNECT_VERSION;
  }

  public String getVendor() {
    return CONNECT_VENDOR;
  }

  public String getVendorID() {
    return CONNECT_VENDOR_ID;
  }

  public ClientAuthenticator getAuthenticator() {
    return authenticator;
  }

  public Properties getConfiguration() {
    return config.getProperties();
  }

  public ServerAddress getCoreServerAddress() {
    return config.getAddressPreselection();
  }

  public ResponseToDataDelivery send(DataDelivery req) throws IncompleteRequestException,
      UnsupportedProtocolException, TransferProtocolException {
    // Without an explicit address the target is the preselected server address from the
    // configuration.
    return send(req, config.getAddressPreselection());
  }

  public ResponseToDataDelivery send(DataDelivery req, ServerAddress to)
      throws IncompleteRequestException, UnsupportedProtocolException, TransferProtocolException {
    LOG.debug("enter send(DataDelivery, ServerAddress)");
    LOG.info("Sende Datenlieferung an Server " + to);
    validateRequest(req, to);
    // The authenticator travels with the request; the cast below depends on the handler returning
    // a ResponseToDataDelivery for a DataDelivery, otherwise a ClassCastException is thrown.
    Response response = protocolHandler.send(authenticator, req, to);
    return (ResponseToDataDelivery) response;
  }

  public ResponseToProtocolRequest send(ProtocolRequest req) throws IncompleteRequestException,
      UnsupportedProtocolException, TransferProtocolException {
    return send(req, config.getAddressPreselection());
  }

  public ResponseToProtocolRequest send(ProtocolRequest req, ServerAddress to)
      throws IncompleteRequestException, UnsupportedProtocolException, TransferProtocolException {
    LOG.debug("enter send(ProtocolRequest, ServerAddress)");
    LOG.info("Sende Protokollanfrage an Server " + to);
    validateRequest(req, to);
    Response response = protocolHandler.send(authenticator, req, to);
    return (ResponseToProtocolRequest) response;
  }

  public ResponseToGetSurveysRequest send(GetSurveysRequest req)
      throws IncompleteRequestException, UnsupportedProtocolException, TransferProtocolException {
    // This request type has no overload with an explicit target, so it always goes to the
    // configured preselected address.
    ServerAddress to = config.getAddressPreselection();
    LOG.debug("enter send(GetSurveysRequest, ServerAddress)");
    LOG.info("Sende Liste der freigegebenen Erhebungen Anfrage an Server " + to);
    validateRequest(req, to);
    Response response = protocolHandler.send(authenticator, req, to);
    return (ResponseToGetSurveysRequest) response;
  }

  public ResponseToGetResourceRequest send(GetSurveyResourceRequest req)
      throws IncompleteRequestException, UnsupportedProtocolException, TransferProtocolException {
    ServerAddress to = config.getAddressPreselection();
    LOG.debug("enter send(GetSurveyResourceRequest, ServerAddress)");
    LOG.info("Sende Ressource-Anfrage an Server " + to);
    validateRequest(req, to);
    Response response = protocolHandler.send(authenticator, req, to);
    return (ResponseToGetResourceRequest) response;
  }

  public ResponseToCheckDeliveryRequest send(CheckDeliveryRequest req)
      throws IncompleteRequestException, UnsupportedProtocolException, TransferProtocolException {
    ServerAddress to = config.getAddressPreselection();
    LOG.debug("enter send(CheckDeliveryRequest, ServerAddress)");
    LOG.info("Sende zu pr\u00fcfende Datenlieferung an Server " + to);
    validateRequest(req, to);
    Response response = protocolHandler.send(authenticator, req, to);
    return (ResponseToCheckDeliveryRequest) response;
  }

  public ResponseToGetCommonResourceRequest send(GetCommonResourceRequest req)
      throws IncompleteRequestException, UnsupportedProtocolException, TransferProtocolException {
    ServerAddress to = config.getAddressPreselection();
    LOG.debug("enter send(GetCommonResourceRequest, ServerAddress)");
    LOG.info("Sende Ressource-Anfrage an Server " + to);
    validateRequest(req, to);
    Response response = protocolHandler.send(authenticator, req, to);
    return (ResponseToGetCommonResourceRequest) response;
  }

  public ResponseToPingRequest send(PingRequest req) throws IncompleteRequestException,
      UnsupportedProtocolException, TransferProtocolException {
    ServerAddress to = config.getAddressPreselection();
    LOG.debug("enter send(PingRequest, ServerAddress)");
    LOG.info("Sende Ping-Anfrage an Server " + to);
    validateRequest(req, to);
    // Unlike every other overload, the ping is handed to the handler without the authenticator.
    Response response = protocolHandler.send(req, to);
    return (ResponseToPingRequest) response;
  }

  /**
   * Hinzufuegen eines Beobachters
   * 
   * @param listener
   */
  public void addStatusListener(ClientStatusListener listener) {
    // Client keeps no listener list of its own; registration is forwarded to the protocol handler
    // that emits the events.
    protocolHandler.addStatusListener(listener);
  }

  /**
   * Entfernen eines Beobachters
   * 
   * @param listener
   */
  public void removeStatusListener(ClientStatusListener listener) {
    protocolHandler.removeStatusListener(listener);
  }

  public ClientStatusListener[] getStatusListeners() {
    return protocolHandler.getStatusListeners();
  }

  /**
   * Beispielimplementation.
   */
  public static void main(String[] args) {
    try {
      // Only 2, 4, 6 or 8 arguments pass, that is one to four flag/value pairs; for example
      // "-action ping" gives 2, "-action send -rawfile f -conffile c" gives 6, and "-action send
      // -rawfile f -username u -password p" gives 8.
      if (args == null
          || (args.length != 6 && args.length != 8 && args.length != 2 && args.length != 4)) {
        throw new IllegalArgumentException("Falsche Anzahl der Parameter.");
      }
      boolean send = false;
      boolean fetch = false;
      boolean check = false;
      boolean ping = false;

      String action = null;
      String rawfile = null;
      String stamp = null;
      String conffile = null;
      String username = null;
      String password = null;

      // Steps over flag/value pairs, stopping before the last element so args[i + 1] always
      // exists; a repeated flag overwrites its earlier value.
      for (int i = 0; i < args.length - 1; i += 2) {
        if ("-action".equals(args[i])) {
          action = args[i + 1];
        }
        else if ("-rawfile".equals(args[i])) {
          rawfile = args[i + 1];
        }
        else if ("-stamp".equals(args[i])) {
          stamp = args[i + 1];
        }
        else if ("-conffile".equals(args[i])) {
          conffile = args[i + 1];
        }
        else if ("-username".equals(args[i])) {
          username = args[i + 1];
        }
        else if ("-password".equals(args[i])) {
          password = args[i + 1];
        }
        else {
          throw new IllegalArgumentException("Falscher Parameter: " + args[i]);
        }
      }

      // The action is matched case-insensitively and must come with its own argument: send and
      // check need -rawfile, fetch needs -stamp, and ping needs nothing; exactly one of the four
      // flags ends up true.
      if (action == null) {
        throw new IllegalArgumentException("Die Aktion (send|fetch|check|ping) wurde nicht angegeben.");
      }
      else if (action.equalsIgnoreCase("send")) {
        if (rawfile != null) {
          send = true;
        }
        else {
          throw new IllegalArgumentException(
              "Der Name der zu versendenden DatML/RAW-Datei wurde nicht angegeben.");
        }
      }
      else if (action.equalsIgnoreCase("fetch")) {
        if (stamp != null) {
          fetch = true;
        }
        else {
          throw new IllegalArgumentException("Der Eingangsstempel wurde nicht angegeben.");
        }
      }
      else if (action.equalsIgnoreCase("check")) {
        if (rawfile != null) {
          check = true;
        }
        else {
          throw new IllegalArgumentException(
              "Der Name der zu pr\u00fcfenden DatML/RAW-Datei wurde nicht angegeben.");
        }
      }
      else if (action.equalsIgnoreCase("ping")) {
        ping = true;
      }
      else {
        throw new IllegalArgumentException(
            "Keine gueltige Aktion (send|fetch|check|ping) angegeben.");
      }

      Properties properties = null;
      // Values from the config file only fill gaps, so a username or password given on the command
      // line wins over the file.
      if (conffile != null) {
        properties = new Properties();
        // The stream is closed in the finally block even when load fails; a missing file throws
        // FileNotFoundException, which reaches the generic Throwable handler rather than the usage
        // text.
        FileInputStream in = new FileInputStream(conffile);
        try {
          properties.load(in);
        }
        finally {
          in.close();
        }
        if (username == null) {
          username = properties.getProperty(Client.PROPERTY_USERNAME);
        }
        if (password == null) {
          password = properties.getProperty(Client.PROPERTY_PASSWORD);
        }
      }
      // Only ping may run without credentials; placeholder values are filled in below, so
      // password.toCharArray() is never called on null.
      if (username == null && !ping) {
        throw new IllegalArgumentException("Die Benutzerkennung wurde nicht angegeben.");
      }
      if (password == null && !ping) {
        throw new IllegalArgumentException("Das Passwort wurde nicht angegeben.");
      }
      if (username == null && ping) {
        username = "ping_kennung";
      }
      if (password == null && ping) {
        password = "ping_password";
      }

      Client client;
      // The loaded Properties are passed on only when a config file was given; otherwise the
      // client is built with a default ClientConfig.
      if (properties != null) {
        client = new Client(username, password.toCharArray(), properties);
      }
      else {
        client = new Client(username, password.toCharArray());
      }

      if (send) {
        DatMLRawDocument document = new DatMLRawDocument();
        File file = new File(rawfile);
        document.setDocument(DocumentSourceFactory.createDocumentSource(file));

        ResponseToDataDelivery response =
            client.send(new DataDelivery(document, file.getName()));

        // On success the entry stamp is printed first, followed by the returned protocol document
        // if there is one.
        if (response.getStatus() == ResponseStatus.OK) {
          System.out.println(response.getEntryStamp());
          if (response.getProtocol() != null) {
            System.out.println(response.getProtocol().getDocument());
          }
        }
        else {
          // For NO_VALID_XML the protocol document is printed after the status and error text.
          if (ResponseStatus.NO_VALID_XML == (response.getStatus())) {
            System.out.println(response.getStatus());
            System.out.println(response.getErrorText());
            System.out.println(response.getProtocol().getDocument());
          }
          else {
            System.out.println(response.getStatus());
            System.out.println(response.getErrorText());
          }
        }
      }
      else if (fetch) {
        ResponseToProtocolRequest response =
            client.send(new ProtocolRequest(stamp));

        if (response.getStatus() == ResponseStatus.OK) {
          System.out.println(response.getProtocol().getDocument());
        }
        else {
          // A RES_NOT_AVAILABLE status produces no output at all; any other failure prints its
          // status and error text.
          if (response.getStatus() != ResponseStatus.RES_NOT_AVAILABLE) {
            System.out.println(response.getStatus());
            System.out.println(response.getErrorText());
          }
        }
      }
      else if (check) {
        DatMLRawDocument document = new DatMLRawDocument();
        File file = new File(rawfile);
        document.setDocument(DocumentSourceFactory.createDocumentSource(file));

        ResponseToCheckDeliveryRequest response =
            client.send(new CheckDeliveryRequest(document,
                file.getName()));
        if (response.getStatus() == ResponseStatus.OK) {
          System.out.println(response.getProtocol().getDocument());
        }
        else {
          System.out.println(response.getStatus());
          System.out.println(response.getErrorText());
        }
      }
      else if (ping) {
        ResponseToPingRequest response = client.send(new PingRequest());
        if (ResponseStatus.OK == response.getStatus()) {
          System.out.println(response.getStatus());
        }
        else {
          System.out.println(response.getStatus());
          System.out.println(response.getErrorText());
        }
      }
      else {
        throw new IllegalStateException("Keine Aktion.");
      }
    }
    catch (IllegalArgumentException e) {
      System.err.println(e.getMessage());
      System.err.println("Usage:");
      System.err
          .println("Client -action send -rawfile <rawfilename> -conffile <conffilename>");
      System.err
          .println("Client -action send -rawfile <rawfilename> -username <userid> -password <passwd>");
      System.err.println();
      System.err
          .println("Client -action fetch -stamp <entrystamp> -conffile <conffilename>");
      System.err
          .println("Client -action fetch -stamp <entrystamp> -username <userid> -password <passwd>");
      System.err.println();
      System.err
          .println("Client -action check -rawfile <rawfilename> -conffile <conffilename>");
      System.err
          .println("Client -action check -rawfile <rawfilename> -username <userid> -password <passwd>");
      System.err.println();
      System.err.println("Client -action ping [-conffile <conffilename>]");
      System.exit(1);
    }
    catch (Throwable t) {
      // Any other failure prints its message, or toString when the message is null, and exits with
      // status 1.
      System.err.println(t.getMessage() != null ? t.getMessage() : t.toString());
      System.exit(1);
    }
  }

  /**
   * Pruefen eines Requests.
   */
  private void validateRequest(Request req, ServerAddress to)
      throws IncompleteRequestException, UnsupportedProtocolException {
    // Listeners are notified before any check, so they see the completeness step even for requests
    // that then fail; completeness is checked before protocol support.
    LOG.debug("enter validateRequest()");

    protocolHandler.notifyListeners(new ClientStatusEvent(this,
        ClientStatusEvent.STATE_VERIFY_COMPLETENESS, "Pruefe Request auf Vollstaendigkeit"));

    // Request auf Vollstaendigkeit und Gueltigkeit ueberpruefen
    try {
      req.check();
    }
    catch (IncompleteRequestException exc) {
      LOG.error("Request ist ungueltig!");
      LOG.error("Verarbeitung wird abgebrochen.");
      LOG.error("Fehlermeldung: " + exc.getMessage());
      // The original exception is rethrown after logging, so callers get the request's own
      // message.
      throw exc;
    }

    LOG.trace("Request ist korrekt und vollstaendig");

    // Pruefen, ob Protokoll vom Server unterstuetzt wird
    TransferProtocol protocol = config.getProtocol();
    // The configured protocol is compared with equals against each protocol the target server
    // lists. The loop does not stop at a match, but found stays true once set. An empty list
    // always ends in UnsupportedProtocolException.
    TransferProtocol[] supportedProtocols = to.getSupportedProtocols();
    boolean found = false;
    for (int idx = 0; idx < supportedProtocols.length; idx++) {
      if (protocol.equals(supportedProtocols[idx])) {
        LOG.trace("Das Protokoll " + protocol + " wird von dem Server unterstuetzt");
        found = true;
      }
    }

    if (!found) {
      String message = "Das Protokoll '" + protocol + "' wird von dem Server '" + to
          + "' nicht unterstuetzt";
      LOG.info(message);
      LOG.info("Die Verarbeitung wird abgebrochen");
      throw new UnsupportedProtocolException(message);
    }

    LOG.trace("Request erfolgreich ueberprueft");
  }

  private void init(ClientAuthenticator authenticator, ClientConfig config) {
    Contract.verify(authenticator != null, "Kein Authentifikator angegeben");
    Contract.verify(config != null, "Keine Konfiguration angegeben");

    this.authenticator = authenticator;
    this.config = config;

    // The logger must exist before the LOG calls below and before any send, since those use the
    // static field directly.
    initializeLogger();

    // Initiale Informationen ausgeben
    LOG.info("");
    LOG.info("Erzeuge neue Instanz des CORE.connect-Clients");
    LOG.info("");

    this.config.logConfiguration();

    // Fabrik nutzen, um Protokoll zu erzeugen
    this.protocolHandler =
        ProtocolHandlerFactory.getInstance().createProtocolHandler(this.config);
    // Checked only when assertions are enabled; without them a null handler would surface on the
    // first send or listener call.
    assert this.protocolHandler != null;
  }

  private static void initializeLogger() {
    // Double-checked locking means only one ClientLogger is created, even when several clients are
    // constructed concurrently.
    if (LOG == null) {
      synchronized (Client.class) {
        if (LOG == null) {
          LOG = ClientLogger.getLogger(Client.class);
        }
      }
    }
  }

  private static final String CONNECT_VERSION;

  // Version aus der Spezifikationsversion des Pakets, sonst "?"
  static {
    String version = null;
    // The specification version comes from the package metadata, usually the jar manifest; classes
    // run outside such a jar give null here or from getSpecificationVersion, which yields "?".
    Package pkg = Package.getPackage("de.quasavik.core.connect");
    if (pkg != null) {
      version = pkg.getSpecificationVersion();
    }
    if (version == null) {
      version = "?";
    }
    CONNECT_VERSION = version;
  }

}
