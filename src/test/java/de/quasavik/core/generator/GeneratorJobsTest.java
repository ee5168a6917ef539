/*
 * Runs generator jobs on the sample files in samples/ and checks the produced XML by ordered
 * substrings through assertInOrder. Each test builds settings with conf or load, chooses a
 * MapDataProvider or CsvDataProvider, optionally adds a Mapping and a MetaMapping, and calls
 * generate. generate sets up SurveyDataDocumentGenerator the way main does and returns the
 * document decoded as ISO-8859-1. The StandInServer class rule serves resources for auto update
 * and answers the client check and send in e5.
 */
package de.quasavik.core.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.StandInServer;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.MappingBuilder;
import de.quasavik.core.map.MappingParser;
import de.quasavik.core.map.MappingsParser;
import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.quasavik.core.map.model.MetaMapping;
import de.quasavik.core.resource.SurveyResource;
import de.quasavik.core.resource.util.ResourceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs E1-E5 on the samples in samples/. main ends with System.exit, so the tests take main's own
 * steps: settings of -conffile, MapDataProvider or CsvDataProvider, mapping files, generate.
 */
public class GeneratorJobsTest {

  /**
   * Resolved against basedir when that property is set, otherwise against the working directory.
   */
  private static final File SAMPLES = new File(System.getProperty("basedir", "."), "samples");

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @ClassRule
  public static ExternalResource server = StandInServer.rule();

  @Test
  public void e1PropertiesWithAndWithoutMapping() throws Exception {
    // Without a mapping, the data keys are SDF paths such as Nachricht[0].Satz[0].Beschaeftigte.
    // The parts must appear in order: the first message with its records and indexed groups, then
    // the second survey's message.
    String doc = generate(conf("generator.properties"), new MapDataProvider(load("daten.properties")), null, null, true);
    assertInOrder(doc, "<name>Lieferung 1. Quartal 2026</name>", "<erhebung id=\"4711\" berichtszeitraum=\"2026Q1\"",
        "\"Ansprechpartner\">J\u00f6rg M\u00fcller<", "<satz name=\"Betrieb\">", "\"Umsatz\">123456,78<",
        "<satz name=\"Warengruppen\">", "<gruppe name=\"Position\" index=\"1\">", "\"Artikel\">Brot<",
        "<gruppe name=\"Position\" index=\"2\">", "\"Artikel\">Milch<", "</nachricht>",
        "<erhebung id=\"0815\" berichtszeitraum=\"2026\"", "\"Menge\">48000<", "\"Kosten\">14400,00<",
        "<satz name=\"Verbrauch\">", "\"Menge\">91000<", "</DatML-RAW-D>");
    // with -mapfile the keys are the mapping's custom names (Melder, UmsatzEuro, Pos)
    doc = generate(conf("generator.properties"), new MapDataProvider(load("daten-mapping.properties")),
        mapping(), null, true);
    assertInOrder(doc, "\"Meldernummer\">0012345678<", "\"Umsatz\">123456,78<", "\"Artikel\">Brot<", "\"Rabatt\">5,00<",
        "<gruppe name=\"Position\" index=\"2\">", "\"Betrag\">3,30<", "</DatML-RAW-D>");
  }

  @Test
  public void e2CsvHelpFeaturesInOwnRowAndInEachRecord() throws Exception {
    // the sample with -csvsep | -csvquot ' -encoding ISO-8859-1
    String csv = new String(Files.readAllBytes(new File(SAMPLES, "daten.csv").toPath()), StandardCharsets.UTF_8);
    // Turns the sample's semicolons and double quotes into the | separator and ' quote that
    // generateCsv reads; the Bemerkung value shows that a | inside quotes stays part of the text.
    String doc = generateCsv(csv.replace(';', '|').replace('"', '\''), mapping());
    assertInOrder(doc, "<erhebung id=\"4711\"", "\"Ansprechpartner\">J\u00f6rg M\u00fcller<", "\"Telefon\">0251 123456<",
        "\"Umsatz\">123456,78<", "\"Bemerkung\">Filiale Nord| neu er\u00f6ffnet<", "\"Warengruppe\">01<",
        "\"Artikel\">Brot<", "\"Artikel\">Milch<", "\"Lieferdatum\">20260315<", "\"Warengruppe\">03<",
        "\"Artikel\">Radio<", "</satz>\n  </nachricht>");
    // help features in each record: the mapping the builder computes for that setting
    SurveyResource sdf = (SurveyResource) new ResourceManager(SurveyDataDocumentGenerator.getResourceConfig(
        conf("generator.properties"))).getSdfResource("4711", "263001", "99");
    Mapping each = new MappingBuilder().build(sdf.getErhebungsbeschreibung(), HelpFeatureConfigValue.EACH_RECORD);
    // Help feature columns placed at the start of every row, the last two of them empty.
    String help = "0012345678|J\u00f6rg M\u00fcller||";
    // Keeps the sample's lines before its first data row and appends a B row and a W row; the 16
    // extra separators leave empty columns, so the last value lands in Lieferdatum.
    doc = generateCsv(csv.substring(0, csv.indexOf("0012345678")).replace(';', '|') + help + "B|1|7|99,50|\n"
        + help + "W|02|Hemd|2|40,00||" + "|".repeat(16) + "20260301\n", each);
    assertInOrder(doc, "\"Meldernummer\">0012345678<", "\"Beschaeftigte\">7<", "\"Umsatz\">99,50<", "\"Warengruppe\">02<",
        "\"Artikel\">Hemd<", "\"Lieferdatum\">20260301<");
  }

  @Test
  public void e3StrictReportsRangeRequiredAndCondition() throws Exception {
    // Each case holds a data key, a replacement value or null to remove the key, and the message
    // that strict mode must report.
    String[][] cases = {{"Nachricht[0].Satz[0].Beschaeftigte", "-5", "'-5' des SDF-Merkmals 'Nachricht[0].Satz[0].Beschaeftigte' liegt nicht im definierten Wertebereich"},
        {"Nachricht[0].Satz[1].Warengruppe", null, "kein Wert f\u00fcr das erforderliche SDFMerkmal 'Nachricht[0].Satz[1].Warengruppe'"},
        // Rabatt is required only when Menge >= 10 (Position[0]: 12, Position[1]: 3 without Rabatt)
        {"Nachricht[0].Satz[1].Position[0].Rabatt", null, "kein Wert f\u00fcr das erforderliche SDFMerkmal 'Nachricht[0].Satz[1].Position[0].Rabatt'"}};
    for (String[] c : cases) {
      Properties values = load("daten.properties");
      // Removing the key leaves the required Merkmal without a value.
      if (c[1] == null) {
        values.remove(c[0]);
      } else {
        values.setProperty(c[0], c[1]);
      }
      try {
        generate(conf("generator.properties"), new MapDataProvider(values), null, null, true);
        fail("strict: " + c[0]);
      } catch (SurveyDataDocumentGeneratorException e) {
        assertTrue(e.getMessage(), e.getMessage().contains(c[2]));
      }
      // The same faulty data passes in free mode and still yields a complete document.
      assertTrue(generate(conf("generator.properties"), new MapDataProvider(values), null, null, false).contains("</DatML-RAW-D>"));
    }
    // the optional SDF-Meta Merkmal Meldungsart, filled, under the default strict SDF-Meta mode
    Properties values = load("daten.properties");
    // Meldungsart is checked against SDF-Meta even with SDF validation set to free, so X is
    // refused.
    values.setProperty("Nachricht[0].Meldungsart", "X");
    try {
      generate(conf("generator.properties"), new MapDataProvider(values), null, null, false);
      fail("strict: Meldungsart");
    } catch (SurveyDataDocumentGeneratorException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("'X' des SDFMeta-Merkmals 'Nachricht[0].Meldungsart' liegt nicht"));
    }
  }

  @Test
  public void e4AutoUpdateFetchesSdfAndSdfMetaFromServer() throws Exception {
    Properties conf = load("autoupdate.properties");
    // These folders are new and empty, so the resources can only come from the server.
    File sdfDir = new File(tmp.getRoot(), "auto/sdf");
    File metaDir = new File(tmp.getRoot(), "auto/sdfmeta");
    conf.setProperty("resourceconfig.survey.dir", sdfDir.getPath());
    conf.setProperty("resourceconfig.sdfmeta.dir", metaDir.getPath());
    String doc = generate(conf, new MapDataProvider(load("daten.properties")), null, null, true);
    File served = new File(StandInServer.DATA, "resources");
    for (String id : new String[] {"sdf/147112630019999000001", "sdf/108152600000999000002", "sdfmeta/0102000001"}) {
      // Both folders share one parent, so the id's sdf/ or sdfmeta/ prefix selects the folder.
      File got = new File(sdfDir.getParentFile(), id + ".xml");
      assertTrue(id, got.isFile());
      // Each fetched file must match the served file byte for byte when read as ISO-8859-1.
      assertEquals(id, new String(Files.readAllBytes(new File(served, got.getName()).toPath()), StandardCharsets.ISO_8859_1),
          new String(Files.readAllBytes(got.toPath()), StandardCharsets.ISO_8859_1));
    }
    // The document names the SDF-Meta id and both SDF ids it was built from, in this order.
    assertInOrder(doc, "sdfmeta=\"0102000001\"", "sdf=\"147112630019999000001\"", "sdf=\"108152600000999000002\"");
  }

  @Test
  public void e5WrittenDocumentPassesClientCheckAndSend() throws Exception {
    File raw = tmp.newFile("lieferung.xml");
    Files.write(raw.toPath(), generate(conf("generator.properties"), new MapDataProvider(load("daten.properties")),
        null, null, true).getBytes(StandardCharsets.ISO_8859_1));
    // The client settings come straight from the sample file, unlike conf, which rewrites the
    // folder settings.
    String conf = new File(SAMPLES, "autoupdate.properties").getPath();
    String check = StandInServer.clientMain("-action", "check", "-rawfile", raw.getPath(), "-conffile", conf);
    assertInOrder(check, "art=\"Pruefprotokoll\"", "ergebnis=\"fehlerfrei\"", "nachrichten=\"2\"");
    // The first line is the entry stamp, and the rest is the protocol, which must carry that
    // stamp.
    String[] sent = StandInServer.clientMain("-action", "send", "-rawfile", raw.getPath(), "-conffile", conf).split("\\R", 2);
    assertInOrder(sent[1], "art=\"Eingangsprotokoll\" eingangsstempel=\"" + sent[0] + "\"", "ergebnis=\"fehlerfrei\"");
  }

  /** main's steps from createGenerator on: ResourceConfig of -conffile, -sdfvalidation, generate. */
  private static String generate(Properties conf, DataProvider data, Mapping mapping, MetaMapping metaMapping,
      boolean strict) throws Exception {
    // Mirrors main: resource config from the settings, then the validation mode, then generation
    // into memory.
    SurveyDataDocumentGenerator generator = new SurveyDataDocumentGenerator();
    generator.setResourceConfig(SurveyDataDocumentGenerator.getResourceConfig(conf));
    generator.setSDFValidationMode(strict ? SurveyDataDocumentGenerator.SDF_VALIDATION_MODE_STRICT
        : SurveyDataDocumentGenerator.SDF_VALIDATION_MODE_FREE);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    generator.generate(data, out, null, metaMapping, mapping);
    return out.toString("ISO-8859-1");
  }

  /** -mode csv -encoding ISO-8859-1 -csvsep | -csvquot ' -metamapfile samples/metamapping.xml */
  private static String generateCsv(String csv, Mapping mapping) throws Exception {
    File file = tmp.newFile();
    Files.write(file.toPath(), csv.getBytes(StandardCharsets.ISO_8859_1));
    // The sample meta mapping is parsed anew for each call and passed to generate alongside the
    // mapping.
    MetaMapping metaMapping = (MetaMapping) new MappingsParser().parse(new File(SAMPLES, "metamapping.xml"));
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"))) {
      // Free validation mode, with the same Mapping used for reading the CSV and for generating;
      // the reader is closed only after generate returns.
      return generate(conf("generator.properties"), new CsvDataProvider(reader, '|', '\'', mapping), mapping,
          metaMapping, false);
    }
  }

  private static Mapping mapping() throws Exception {
    return new MappingParser().parse(new File(SAMPLES, "mapping-4711.xml"));
  }

  /** A sample settings file, its folders taken from the project folder (tests run in target/). */
  private static Properties conf(String name) throws Exception {
    // Rewrites the two folder settings relative to the project folder, so the samples' relative
    // paths work from any working directory.
    Properties conf = load(name);
    for (String key : new String[] {"resourceconfig.survey.dir", "resourceconfig.sdfmeta.dir"}) {
      conf.setProperty(key, new File(SAMPLES.getParentFile(), conf.getProperty(key)).getPath());
    }
    return conf;
  }

  private static Properties load(String name) throws Exception {
    Properties properties = new Properties();
    try (FileInputStream in = new FileInputStream(new File(SAMPLES, name))) {
      properties.load(in);
    }
    return properties;
  }

  /**
   * Each part is searched from the end of the previous match, so parts must occur in order without
   * overlap, and a miss fails with the whole text. For example, parts "a" and "b" on "ba" fail:
   * "a" is found at 1, so "b" is sought from index 2.
   */
  private static void assertInOrder(String text, String... parts) {
    int at = 0;
    for (String part : parts) {
      int found = text.indexOf(part, at);
      assertTrue("'" + part + "' not after " + at + " in:\n" + text, found >= 0);
      at = found + part.length();
    }
  }
}
