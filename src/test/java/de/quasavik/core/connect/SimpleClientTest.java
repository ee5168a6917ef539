/*
 * Calls each SimpleClient method against the server started by the StandInServer class rule,
 * passing connection settings as the XML string that SimpleClient builds. writeFiles writes the
 * raw file and a TEST settings file once and turns the settings file into props, which most tests
 * reuse. assertStatus checks that a non-OK answer arrives as a SimpleClientResponseException
 * carrying the server status.
 */
package de.quasavik.core.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.quasavik.core.connect.document.ValidationException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Job B5: every SimpleClient call against the stand-in collection server.
 */
public class SimpleClientTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @ClassRule
  public static ExternalResource server = StandInServer.rule();

  private static File rawFile;
  private static File confFile;
  private static String props;
  /**
   * A new instance for each test, since JUnit 4 creates the test object anew for each test method.
   */
  private final SimpleClient client = new SimpleClient();

  @BeforeClass
  public static void writeFiles() throws Exception {
    rawFile = tmp.newFile("lieferung.xml");
    Files.write(rawFile.toPath(), StandInServer.RAW.getBytes(StandardCharsets.ISO_8859_1));
    confFile = tmp.newFile("client.properties");
    try (FileOutputStream out = new FileOutputStream(confFile)) {
      StandInServer.clientSettings("none").store(out, null);
    }
    // Reads the settings file just written and turns it into the XML form that the other calls
    // take.
    props = new SimpleClient().makeConnectionProperties(confFile.getPath());
  }

  @Test
  public void validateAcceptsRawAndRefusesOthers() throws Exception {
    client.validate(StandInServer.RAW);
    try {
      // Renaming the root to DatML-RES-D must make validation throw.
      client.validate(StandInServer.RAW.replace("DatML-RAW-D", "DatML-RES-D"));
      fail("DatML/RES als DatML/RAW angenommen");
    } catch (ValidationException expected) {
      // abgelehnt
    }
  }

  @Test
  public void makeConnectionPropertiesInAllThreeForms() throws Exception {
    String xml = client.makeConnectionProperties("tester", "geheim");
    // The XML must not show the password in clear text, yet reading it back returns the password.
    assertFalse(xml.contains("geheim"));
    Properties p = client.readPropertiesFromXml(xml);
    assertEquals("tester", p.getProperty("client.username"));
    assertEquals("geheim", p.getProperty("client.password"));
    // Username and password only: the two-argument form adds no other settings.
    assertEquals(2, p.size());
    assertEquals(StandInServer.clientSettings("none"), client.readPropertiesFromXml(props));
    // The three-argument form takes the file's settings and replaces user and password while
    // keeping the TEST preselection; the umlaut checks that the password survives the XML round
    // trip.
    String other = client.makeConnectionProperties("meldestelle", "M\u00fcnster-2024", confFile.getPath());
    p = client.readPropertiesFromXml(other);
    assertEquals("meldestelle", p.getProperty("client.username"));
    assertEquals("M\u00fcnster-2024", p.getProperty("client.password"));
    assertEquals("TEST", p.getProperty("client.address.preselection"));
    // The protocol must carry the new username as kennung, showing that the changed login reached
    // the server.
    assertTrue(client.sendMessageAndGetProtocol(StandInServer.RAW, other).contains("kennung=\"meldestelle\""));
  }

  @Test
  public void sendAndFetchProtocol() throws Exception {
    String stamp = client.sendMessage(StandInServer.RAW, props);
    String protocol = client.fetchProtocol(stamp, null, props);
    assertTrue(protocol.contains("eingangsstempel=\"" + stamp + "\""));
    assertTrue(protocol.contains("nachrichten=\"2\""));
    // Giving version 1.0 asks for the protocol in that DatML-RES version.
    assertTrue(client.fetchProtocol(stamp, "1.0", props).contains("<DatML-RES-D version=\"1.0\""));
    protocol = client.sendMessageAndGetProtocol(StandInServer.RAW, props);
    assertTrue(protocol.contains("art=\"Eingangsprotokoll\""));
    // A new send gets a new stamp, so the earlier stamp must be absent.
    assertFalse(protocol.contains("eingangsstempel=\"" + stamp + "\""));
    protocol = client.sendFile(rawFile.getPath(), props);
    assertTrue(protocol.contains("datei=\"lieferung.xml\""));
    assertTrue(protocol.contains("bytes=\"" + StandInServer.RAW.length() + "\""));
  }

  @Test
  public void checkMessageAndFile() throws Exception {
    String protocol = client.checkMessage(StandInServer.RAW, props);
    assertTrue(protocol.contains("art=\"Pruefprotokoll\""));
    assertTrue(protocol.contains("nachrichten=\"2\""));
    // Levels 1 and 2 come back as syntax and semantics; -1 still yields a protocol covering the
    // whole file.
    assertTrue(client.checkMessage(StandInServer.RAW, props, 1).contains("pruefstufe=\"syntax\""));
    assertTrue(client.checkFile(rawFile.getPath(), props, 2).contains("pruefstufe=\"semantics\""));
    assertTrue(client.checkFile(rawFile.getPath(), props, -1).contains("bytes=\"" + StandInServer.RAW.length() + "\""));
  }

  @Test
  public void fetchSurveyDefinitionAndPing() throws Exception {
    File sdf = new File(StandInServer.DATA, "resources/108152600000999000002.xml");
    // The returned text must equal the served file read as ISO-8859-1; the period and date
    // arguments come in a different order here than in the resource requests of ClientServerTest.
    assertEquals(new String(Files.readAllBytes(sdf.toPath()), StandardCharsets.ISO_8859_1),
        client.fetchSurveyDefinition("0815", "270000", "09", null, props));
    client.ping(props);
  }

  @Test
  public void nonOkAnswerThrowsWithStatus() throws Exception {
    // The right username with a wrong password, and the other settings taken from the file.
    String wrong = client.makeConnectionProperties("tester", "falsch", confFile.getPath());
    assertStatus(ResponseStatus.LOGIN_ERROR, () -> client.sendMessage(StandInServer.RAW, wrong));
    assertStatus(ResponseStatus.LOGIN_ERROR, () -> client.checkFile(rawFile.getPath(), wrong, 4));
    // An unknown stamp must throw with RES_INVALID_ID.
    assertStatus(ResponseStatus.RES_INVALID_ID, () -> client.fetchProtocol("unbekannt", null, props));
    assertStatus(ResponseStatus.NO_RESOURCE_FOR_STAT_ID,
        () -> client.fetchSurveyDefinition("9999", "260000", "09", null, props));
  }

  /**
   * Lets a lambda that throws checked exceptions be passed to assertStatus.
   */
  private interface Call {
    Object run() throws Exception;
  }

  /**
   * Fails if call returns normally; any other exception type passes through and fails the test as
   * well.
   */
  private static void assertStatus(ResponseStatus status, Call call) throws Exception {
    try {
      call.run();
      fail("kein Fehler, erwartet: " + status);
    } catch (SimpleClientResponseException e) {
      assertEquals(status, e.getResponseStatus());
    }
  }
}
