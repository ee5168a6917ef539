/*
 * Starts the collection server for the client tests and supplies their settings. start reuses the
 * TEST port from a system property when one is set and passes 0 otherwise, then writes the actual
 * port and the certificate folder back as system properties for the client. rule wraps start and
 * stop as before and after hooks. clientSettings builds TEST properties with the fixed user and
 * password, and clientMain captures what Client.main prints.
 */
package de.quasavik.core.connect;

import java.io.File;
import java.util.Properties;

import collectionserver.CollectionServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in collection server (stubs/collectionserver) for client tests. ServerAddress
 * reads the TEST port only once per JVM, so every start after the first uses that same port.
 */
public final class StandInServer {

  public static final String USER = "tester";
  public static final String PASSWORD = "geheim";

  /** A small well-formed DatML/RAW document with two messages. */
  public static final String RAW = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
      + "<DatML-RAW-D version=\"2.1\" xmlns=\"http://www.quasavik.de/schema/datml-raw/2.1\">\n"
      + "<nachricht><merkmal name=\"ort\">M\u00fcllheim</merkmal></nachricht>\n"
      + "<nachricht><merkmal name=\"umsatz\">4711</merkmal></nachricht>\n</DatML-RAW-D>\n";
  /** The server's data folder; surefire names the project folder in "basedir". */
  public static final File DATA = new File(System.getProperty("basedir", "."), "stubs/server");

  private StandInServer() {
  }

  /** Starts the server and points the client's TEST address and certificate folder at it. */
  public static CollectionServer start() throws Exception {
    String port = System.getProperty("core.connect.serveraddress.test.port");
    CollectionServer server = CollectionServer.start(port == null ? 0 : Integer.parseInt(port), DATA);
    // getPort is stored rather than the requested 0, so later starts reuse the real port.
    System.setProperty("core.connect.serveraddress.test.port", String.valueOf(server.getPort()));
    System.setProperty("client.certificate.dir", new File(DATA, "cert").getAbsolutePath());
    return server;
  }

  /** A class rule that runs the server for the tests of one class. */
  public static ExternalResource rule() {
    return new ExternalResource() {
      private CollectionServer server;

      protected void before() throws Exception {
        server = start();
      }

      protected void after() {
        // Stops only the server; the system properties stay set for later classes in the same JVM.
        server.stop();
      }
    };
  }

  /** Client settings for the TEST address with the given compression (none, gzip, deflate). */
  public static Properties clientSettings(String compression) {
    Properties p = new Properties();
    p.setProperty("client.address.preselection", "TEST");
    p.setProperty("client.username", USER);
    p.setProperty("client.password", PASSWORD);
    p.setProperty("client.compression", compression);
    return p;
  }

  /** Runs Client.main and returns what it printed on System.out. */
  public static String clientMain(String... args) throws Exception {
    java.io.PrintStream out = System.out;
    java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
    // Autoflush and UTF-8 match the decoding below, so non-ASCII output comes back intact.
    System.setOut(new java.io.PrintStream(buffer, true, "UTF-8"));
    try {
      Client.main(args);
    } finally {
      // Restores the real System.out even when main throws, so later output does not vanish into
      // the buffer.
      System.setOut(out);
    }
    // trim drops the trailing line break, so a stamp split off the first line carries no extra
    // whitespace.
    return buffer.toString("UTF-8").trim();
  }
}
