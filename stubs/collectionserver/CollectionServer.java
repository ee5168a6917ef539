// Stand-in for the collection server, written for this project from its client's code.
package collectionserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import collectionserver.ResourceFolder.StatusException;

/**
 * Stand-in for the collection server, written for this project from its client's code
 * (de.quasavik.core.connect, HTTPS transfer). It replaces the central collection server that the
 * client reaches at CORE1 and that cannot be had here.
 *
 * <p>
 * One endpoint, {@code POST https://<host>:<port>/core/}, body multipart/form-data with the parts
 * {@code user}, {@code password}, {@code action} and the action's own parts. Every answer is HTTP
 * 200 with the header {@code X-Status} (0 OK, 10 bad request, 20 login error, 100 file receive
 * error, 110 no valid XML, 210 DatML/RES version, 220 unknown entry stamp, 300 no resource, 320
 * resource up to date, 330-360 no resource for statistic / period type / period / collector) and
 * the error text as body when not OK. Actions: ping_connect, send_delivery_connect,
 * check_delivery_connect, get_protocol_connect, get_surveys_connect, get_resource_connect,
 * get_common_res_connect. Deliveries are kept in memory while the server runs.
 * </p>
 *
 * <p>
 * Start: {@code java -cp target/classes collectionserver.CollectionServer [port [dataFolder]]}.
 * The data folder (default {@code stubs/server}) holds {@code server.properties}: {@code server.port}
 * (used when no port is given; 0 = any free port), {@code server.keystore} and
 * {@code server.keystore.password} (PKCS12 key store for localhost), {@code server.resources}
 * (resource folder, see {@link ResourceFolder}) and the users as {@code user.<name>=<password>}.
 * A client trusts the server with {@code -Dclient.certificate.dir=stubs/server/cert} and reaches it
 * with {@code client.address.preselection=TEST} and
 * {@code -Dcore.connect.serveraddress.test.port=<port>}. Tests call {@link #start(int, File)}.
 * </p>
 */
public final class CollectionServer {

  private static final String[] RES_VERSIONS = {"1.0", "2.0"};

  private final HttpsServer server;
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final Properties settings = new Properties();
  private final ResourceFolder resources;
  private final Map<String, DeliveryProtocol> deliveries = new ConcurrentHashMap<>();
  private final AtomicInteger deliveryCount = new AtomicInteger();

  private CollectionServer(int port, File dataFolder) throws IOException, GeneralSecurityException {
    try (InputStream in = new FileInputStream(new File(dataFolder, "server.properties"))) {
      settings.load(in);
    }
    resources = new ResourceFolder(new File(dataFolder, settings.getProperty("server.resources", "resources")));
    char[] password = settings.getProperty("server.keystore.password", "").toCharArray();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(new File(dataFolder, settings.getProperty("server.keystore")))) {
      keyStore.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    if (port < 0) {
      port = Integer.parseInt(settings.getProperty("server.port", "8443"));
    }
    server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(context));
    server.createContext("/core/", this::handle);
    server.setExecutor(executor);
    server.start();
  }

  /**
   * Starts the server on the port (0 = any free port, -1 = server.port of the settings) with the
   * settings, key store and resources of the data folder.
   */
  public static CollectionServer start(int port, File dataFolder) throws IOException, GeneralSecurityException {
    return new CollectionServer(port, dataFolder);
  }

  /** The port the server listens on. */
  public int getPort() {
    return server.getAddress().getPort();
  }

  /** Stops the server. */
  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : -1;
    File dataFolder = new File(args.length > 1 ? args[1] : "stubs/server");
    CollectionServer s = start(port, dataFolder);
    System.out.println("Ersatz-Dateneingang laeuft: https://localhost:" + s.getPort() + "/core/ (Daten: "
        + dataFolder.getAbsolutePath() + ")");
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> headers = new LinkedHashMap<>();
    int status;
    byte[] body;
    try {
      Map<String, MultipartForm.Part> parts;
      try {
        parts = MultipartForm.parse(exchange.getRequestHeaders().getFirst("Content-Type"),
            exchange.getRequestBody());
      } catch (IOException e) {
        throw new StatusException(10, "Die Anfrage ist fehlerhaft: " + e.getMessage());
      }
      String action = text(parts, "action", true);
      String user = text(parts, "user", false);
      if (!"ping_connect".equals(action)) {
        String password = text(parts, "password", false);
        if (user == null || password == null || !password.equals(settings.getProperty("user." + user))) {
          throw new StatusException(20, "Anmeldung fehlgeschlagen: Benutzerkennung oder Passwort ist falsch.");
        }
      }
      body = answer(action, user, parts, headers);
      status = headers.containsKey("X-Status") ? Integer.parseInt(headers.remove("X-Status")) : 0;
    } catch (StatusException e) {
      headers.clear();
      status = e.status;
      body = e.getMessage().getBytes(StandardCharsets.UTF_8);
    } catch (IOException | RuntimeException e) {
      headers.clear();
      status = 100;
      body = ("Die Anfrage konnte nicht verarbeitet werden: " + e).getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("X-Status", String.valueOf(status));
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
    headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /**
   * Carries out an action and returns the body. Extra response headers go into {@code headers};
   * "X-Status" there sets a status other than 0.
   */
  private byte[] answer(String action, String user, Map<String, MultipartForm.Part> parts,
      Map<String, String> headers) throws StatusException, IOException {
    switch (action) {
      case "ping_connect":
        return new byte[0];
      case "send_delivery_connect":
      case "check_delivery_connect": {
        boolean send = action.startsWith("send");
        String level = send ? "data" : text(parts, "inspection_level", false);
        if (level == null) {
          level = "data";
        } else if (DeliveryProtocol.levelIndex(level) < 0) {
          throw new StatusException(10, "Unbekannte Pruefstufe: " + level);
        }
        MultipartForm.Part file = parts.get("file");
        if (file == null) {
          throw new StatusException(10, "Es wurde keine Datei uebermittelt.");
        }
        byte[] data;
        try {
          data = file.decoded();
        } catch (IOException e) {
          throw new StatusException(100, "Die Datei konnte nicht entpackt werden ("
              + file.transferEncoding + "): " + e.getMessage());
        }
        String compression = file.transferEncoding == null || !file.transferEncoding.matches("(?i)gzip|deflate")
            ? null : file.transferEncoding.toLowerCase();
        DeliveryProtocol protocol = DeliveryProtocol.inspect(data, file.charset(), file.fileName, compression,
            user, level);
        if (!protocol.wellFormed) {
          headers.put("X-Status", "110");
        } else if (send) {
          protocol.entryStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-"
              + String.format("%06d", deliveryCount.incrementAndGet());
          deliveries.put(protocol.entryStamp, protocol);
          headers.put("X-EntryStamp", protocol.entryStamp);
        }
        return protocol.toXml(RES_VERSIONS[RES_VERSIONS.length - 1]).getBytes(StandardCharsets.UTF_8);
      }
      case "get_protocol_connect": {
        String stamp = text(parts, "protocol_id", true);
        String version = text(parts, "datml_res_version", false);
        if (version == null) {
          version = RES_VERSIONS[RES_VERSIONS.length - 1];
        } else if (!java.util.Arrays.asList(RES_VERSIONS).contains(version)) {
          throw new StatusException(210, "Die DatML/RES-Version " + version + " wird nicht unterstuetzt.");
        }
        DeliveryProtocol protocol = deliveries.get(stamp);
        if (protocol == null || !protocol.user.equals(user)) {
          throw new StatusException(220, "Dem Eingangsstempel " + stamp + " ist keine Lieferung der Kennung "
              + user + " zugeordnet.");
        }
        return protocol.toXml(version).getBytes(StandardCharsets.UTF_8);
      }
      case "get_surveys_connect":
        return resources.surveyListXml().getBytes(StandardCharsets.UTF_8);
      case "get_resource_connect":
      case "get_common_res_connect": {
        boolean common = action.equals("get_common_res_connect");
        int type = number(text(parts, "resource_type", true), common ? 5 : 1, common ? 6 : 4);
        String id;
        if (common) {
          id = resources.selectCommonResource(type, text(parts, "datml_raw_version", false));
        } else {
          String period = text(parts, "reporting_period", true);
          String statId = text(parts, "statistic_id", true);
          String collector = text(parts, "collector", true);
          if (!period.matches("\\d{6}") || statId.length() != 4 || collector.length() != 2) {
            throw new StatusException(10, "Ungueltige Angaben: Statistik " + statId + ", Berichtszeitraum "
                + period + ", Berichtsempfaenger " + collector);
          }
          id = resources.selectSurveyResource(type, statId, period, collector);
        }
        if (id.equals(text(parts, "current_resource_id", false))) {
          throw new StatusException(320, "Die Ressource " + id + " ist aktuell.");
        }
        File file = resources.all().get(id);
        headers.put("X-ResourceId", id);
        headers.put("X-FileName", file.getName());
        String charset = ResourceFolder.xmlCharset(file);
        if (charset != null) {
          headers.put("X-Charset", charset);
        }
        if (common) {
          headers.put("X-MainFileName", file.getName());
        }
        return Files.readAllBytes(file.toPath());
      }
      default:
        throw new StatusException(10, "Unbekannte Aktion: " + action);
    }
  }

  private static String text(Map<String, MultipartForm.Part> parts, String name, boolean required)
      throws StatusException {
    MultipartForm.Part part = parts.get(name);
    if (part == null && required) {
      throw new StatusException(10, "Der Parameter '" + name + "' fehlt.");
    }
    return part == null ? null : part.text().trim();
  }

  private static int number(String value, int min, int max) throws StatusException {
    try {
      int n = Integer.parseInt(value);
      if (n >= min && n <= max) {
        return n;
      }
    } catch (NumberFormatException e) {
      // reported below
    }
    throw new StatusException(10, "Ungueltiger Ressourcetyp: " + value);
  }
}
