/*
 * Runs the command line Client through StandInServer.clientMain and the Client API against the
 * collection server that the StandInServer class rule starts for the whole class, then checks the
 * returned protocols by substring. writeFiles creates one raw delivery file and one settings file
 * in the shared temporary folder before any test runs. Tests read these files, and tests that need
 * other files add them to the same folder. The helper document wraps the raw file for API
 * requests, and conf writes a settings file with a chosen password.
 */
package de.quasavik.core.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.quasavik.core.connect.document.DatMLRawDocument;
import de.quasavik.core.connect.document.DocumentSourceFactory;
import de.quasavik.core.connect.survey.Survey;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs A1-A5, B1-B4 and B6: the command line Client and the Client API against the stand-in
 * collection server.
 */
public class ClientServerTest {

  /**
   * A class rule, so the folder and its files last across all tests and are deleted after the last
   * one.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Starts the server before the first test and stops it after the last; start also sets the TEST
   * port and certificate folder system properties that the TEST client settings depend on.
   */
  @ClassRule
  public static ExternalResource server = StandInServer.rule();

  private static File rawFile;
  private static File confFile;

  @BeforeClass
  public static void writeFiles() throws Exception {
    rawFile = tmp.newFile("lieferung.xml");
    Files.write(rawFile.toPath(), StandInServer.RAW.getBytes(StandardCharsets.ISO_8859_1));
    // This settings file carries the correct password, so conf appends no override line.
    confFile = conf("conf.properties", StandInServer.PASSWORD);
  }

  @Test
  public void a1Ping() throws Exception {
    // The ping passes when the printed reply contains error code 0.
    assertTrue(StandInServer.clientMain("-action", "ping", "-conffile", confFile.getPath()).contains("(Fehlercode 0)"));
  }

  @Test
  public void a2SendPrintsEntryStampAndProtocol() throws Exception {
    // send prints the entry stamp on the first line and the protocol after it; the limit 2 keeps
    // the whole protocol, line breaks included, in lines[1].
    String[] lines = StandInServer.clientMain("-action", "send", "-rawfile", rawFile.getPath(), "-conffile", confFile.getPath())
        .split("\\R", 2);
    assertTrue(lines[1].contains("eingangsstempel=\"" + lines[0] + "\""));
    assertTrue(lines[1].contains("datei=\"lieferung.xml\""));
    // RAW holds two nachricht elements, so the protocol must report two messages.
    assertTrue(lines[1].contains("nachrichten=\"2\""));
  }

  @Test
  public void a3FetchProtocolOfEntryStamp() throws Exception {
    // Only the first line, the stamp, is kept; it names the delivery that the fetch asks for.
    String stamp = StandInServer.clientMain("-action", "send", "-rawfile", rawFile.getPath(), "-conffile", confFile.getPath())
        .split("\\R")[0];
    String protocol = StandInServer.clientMain("-action", "fetch", "-stamp", stamp, "-conffile", confFile.getPath());
    assertTrue(protocol.startsWith("<?xml"));
    assertTrue(protocol.contains("eingangsstempel=\"" + stamp + "\""));
    // An unknown stamp prints error code 220 instead of a protocol.
    assertTrue(StandInServer.clientMain("-action", "fetch", "-stamp", "unbekannt", "-conffile", confFile.getPath())
        .contains("(Fehlercode 220)"));
  }

  @Test
  public void a4CheckOnEachInspectionLevel() throws Exception {
    String protocol = StandInServer.clientMain("-action", "check", "-rawfile", rawFile.getPath(), "-conffile", confFile.getPath());
    assertTrue(protocol.contains("art=\"Pruefprotokoll\""));
    Client client = new Client(StandInServer.clientSettings("none"));
    // One client sends a fresh request for every InspectionLevel value, and the protocol must echo
    // the level's lower-case name both as pruefstufe and on a pruefung element with zero errors.
    for (InspectionLevel level : InspectionLevel.values()) {
      CheckDeliveryRequest request = new CheckDeliveryRequest(document(), "lieferung.xml");
      request.setInspectionLevel(level);
      ResponseToCheckDeliveryRequest response = client.send(request);
      assertEquals(ResponseStatus.OK, response.getStatus());
      String text = response.getProtocol().getDocument();
      assertTrue(text.contains("pruefstufe=\"" + level.name().toLowerCase() + "\""));
      assertTrue(text.contains("<pruefung stufe=\"" + level.name().toLowerCase() + "\" fehler=\"0\""));
    }
  }

  @Test
  public void a5WrongPasswordAndMalformedFile() throws Exception {
    // The settings in wrong.properties end in a second client.password line; Properties keeps the
    // last value read for a key, so the login uses the wrong password.
    String out = StandInServer.clientMain("-action", "send", "-rawfile", rawFile.getPath(), "-conffile",
        conf("wrong.properties", "falsch").getPath());
    assertTrue(out.contains(ResponseStatus.LOGIN_ERROR.toString()));
    assertTrue(out.contains("Passwort ist falsch"));
    File bad = tmp.newFile("kaputt.xml");
    // Changing only the closing tag leaves it unmatched with the DatML-RAW-D start tag, so the
    // file is no longer well-formed XML.
    Files.write(bad.toPath(), StandInServer.RAW.replace("</DatML-RAW-D>", "</DatML-RAW>").getBytes(StandardCharsets.ISO_8859_1));
    // a failing action ends the process with exit code 1, so it runs in its own JVM
    File stdout = tmp.newFile("out.txt");
    File stderr = tmp.newFile("err.txt");
    Process client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("java.class.path"), Client.class.getName(), "-action", "send", "-rawfile", bad.getPath(),
        "-conffile", confFile.getPath()).redirectOutput(stdout).redirectError(stderr).start();
    // Exit code 1, an empty stdout and an error on stderr naming the root element show that the
    // failure was reported only as an error.
    assertEquals(1, client.waitFor());
    assertEquals(0, stdout.length());
    assertTrue(new String(Files.readAllBytes(stderr.toPath()), StandardCharsets.UTF_8).contains("DatML-RAW-D"));
  }

  @Test
  public void b1SurveyList() throws Exception {
    ResponseToGetSurveysRequest response = new Client(StandInServer.clientSettings("none"))
        .send(new GetSurveysRequest());
    // Collects the ids in the order the server lists them, so the final check covers order as well
    // as content.
    List ids = new ArrayList();
    for (Object o : response.getSurveyList()) {
      Survey survey = (Survey) o;
      ids.add(survey.getErhebungsId().getErhebungsId());
      assertTrue(survey.getDescription().length() > 0);
      // The first EVAS entry of each survey must equal its stat id.
      assertEquals(survey.getStatId(), survey.getEvasList().get(0));
    }
    assertEquals(java.util.Arrays.asList("1081526000009", "1471126300199"), ids);
  }

  @Test
  public void b2SurveyResourcesAndUpToDate() throws Exception {
    Client client = new Client(StandInServer.clientSettings("none"));
    // With no known resource id the full resource comes back, and its data must match the served
    // file byte for byte.
    ResponseToGetResourceRequest sdf = client.send(new GetSurveyDefinitionResourceRequest("0815", "09", "270000", null));
    assertEquals("108152600000999000002", sdf.getResourceId());
    assertEquals("ISO-8859-1", sdf.getCharset());
    assertArrayEquals(Files.readAllBytes(new File(StandInServer.DATA, "resources/" + sdf.getFileName()).toPath()),
        sdf.getResourceData());
    // Passing the received id back as the known id yields an up-to-date answer.
    assertTrue(client.send(new GetSurveyDefinitionResourceRequest("0815", "09", "260000", sdf.getResourceId()))
        .getResourceIsUpToDate());
    assertTrue(new String(client.send(new GetSupplyAgreementResourceRequest("0815", "09", "260000", null))
        .getResourceData(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    assertEquals("108152600000999020001",
        client.send(new GetASKResourceRequest("0815", "09", "260000", null)).getResourceId());
    assertEquals("147112630019999030001",
        client.send(new GetEDTResourceRequest("4711", "05", "263002", null)).getResourceId());
    // An unknown stat id comes back as a response status, not as an exception.
    assertEquals(ResponseStatus.NO_RESOURCE_FOR_STAT_ID,
        client.send(new GetSurveyDefinitionResourceRequest("9999", "09", "260000", null)).getStatus());
  }

  @Test
  public void b3CommonResources() throws Exception {
    Client client = new Client(StandInServer.clientSettings("none"));
    ResponseToGetCommonResourceRequest meta = client.send(new GetSDFMetaResourceRequest("2.0", null));
    assertEquals("0102000001", meta.getResourceId());
    assertTrue(new String(meta.getResourceData(), meta.getCharset()).contains("prozedurCode=\"0102000001\""));
    // Asking by id alone, with the current id, also gives up to date.
    assertTrue(client.send(new GetSDFMetaResourceRequest(null, "0102000001")).getResourceIsUpToDate());
    // An unknown version gives RESOURCE_NOT_AVAILABLE.
    assertEquals(ResponseStatus.RESOURCE_NOT_AVAILABLE,
        client.send(new GetSDFMetaResourceRequest("9.9", null)).getStatus());
    ResponseToGetCommonResourceRequest scheme = client.send(new GetDatMLRAWSchemeResourceRequest("2.0", null));
    assertEquals("0202000001", scheme.getResourceId());
    assertEquals("0202000001.xsd", scheme.getMainFileName());
  }

  @Test
  public void b4ListenersReceiveEvents() throws Exception {
    Client client = new Client(StandInServer.clientSettings("none"));
    // Declared final so that the anonymous listener can add to it.
    final List types = new ArrayList();
    client.addStatusListener(new ClientStatusListener() {
      public void statusChanged(ClientStatusEvent event) {
        types.add(event.getType());
      }
    });
    assertEquals(ResponseStatus.OK, client.send(new PingRequest()).getStatus());
    // One ping produces four status events, with types 1 to 4 in that order.
    assertEquals(java.util.Arrays.asList(1, 2, 3, 4), types);
  }

  @Test
  public void b6GzipAndDeflate() throws Exception {
    // The same delivery goes through a client configured for each compression. The protocol must
    // name that compression, the charset and the byte count; RAW.length() equals the file's byte
    // count because ISO-8859-1 encodes each of its characters in one byte.
    for (String compression : new String[] {"gzip", "deflate"}) {
      ResponseToDataDelivery response = new Client(StandInServer.clientSettings(compression))
          .send(new DataDelivery(document(), "lieferung.xml"));
      assertEquals(ResponseStatus.OK, response.getStatus());
      String protocol = response.getProtocol().getDocument();
      assertTrue(protocol.contains("komprimierung=\"" + compression + "\""));
      assertTrue(protocol.contains("bytes=\"" + StandInServer.RAW.length() + "\""));
      assertTrue(protocol.contains("zeichensatz=\"ISO-8859-1\" "));
    }
  }

  /**
   * Wraps the shared raw file in a new DatMLRawDocument; call it only after writeFiles has set
   * rawFile.
   */
  private static DatMLRawDocument document() throws Exception {
    DatMLRawDocument document = new DatMLRawDocument();
    document.setDocument(DocumentSourceFactory.createDocumentSource(rawFile));
    return document;
  }

  /**
   * Writes the TEST settings with the right password, then for any other password appends a second
   * client.password line that overrides the first one when the file is read.
   */
  private static File conf(String name, String password) throws Exception {
    File file = tmp.newFile(name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      StandInServer.clientSettings("none").store(out, null);
    }
    if (!password.equals(StandInServer.PASSWORD)) {
      Files.write(file.toPath(), ("client.password=" + password + "\n").getBytes(StandardCharsets.ISO_8859_1),
          java.nio.file.StandardOpenOption.APPEND);
    }
    return file;
  }

}
