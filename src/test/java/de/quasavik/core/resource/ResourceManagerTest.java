package de.quasavik.core.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.StandInServer;
import de.quasavik.core.connect.survey.Survey;
import de.quasavik.core.resource.util.FileSystemResourceStorage;
import de.quasavik.core.resource.util.ResourceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs C1-C4: ResourceManager finds SDF and SDF-Meta in a local storage folder, downloads them from the stand-in
 * server with auto-update, answers the update check and lists local surveys and DatML/RAW versions.
 */
public class ResourceManagerTest {

  /**
   * The server's own sample folder, so downloaded files can be compared byte for byte with what
   * the server sends.
   */
  private static final File SAMPLES = new File(StandInServer.DATA, "resources");
  /**
   * V1 and V2 both fit the same statistic queries; wherever both are available, the tests expect
   * V2.
   */
  private static final String V1 = "108152600000999000001";
  private static final String V2 = "108152600000999000002";
  private static final String Q1 = "147112630019999000001";
  private static final String META = "0102000001";

  /**
   * Each newFolder call gives a fresh folder, so no test sees another test's storage.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @ClassRule
  public static ExternalResource server = StandInServer.rule();

  @Test
  public void c1SdfByStatisticPeriodAndCollector() throws Exception {
    File dir = storage(V1, V2, Q1);
    copy(dir, Q1, "147112630010599000001"); // 2026Q1 collector 05
    copy(dir, Q1, "147112630039999000001"); // 2026Q3 collector 99
    ResourceManager manager = manager(dir, tmp.newFolder(), false);
    DatmlSdfSource sdf = manager.getSdfResource("0815", "260000", "09");
    // V1 and V2 both fit 0815/260000/09, and V2 wins.
    assertEquals(V2, sdf.getResourceId());
    // The prozedurCode is the id without its first character, the same form that copy rewrites.
    assertEquals(V2.substring(1), sdf.getErhebungsbeschreibung().getProzedurCode());
    assertEquals(V2, manager.getSdfResource("0815", "290000", "09").getResourceId());
    assertEquals("147112630010599000001", manager.getSdfResource("4711", "263002", "05").getResourceId());
    // Collector 07 has no copy of its own, so the query still gets Q1, while collector 05 gets its
    // own copy.
    assertEquals(Q1, manager.getSdfResource("4711", "263002", "07").getResourceId());
    assertEquals("147112630039999000001", manager.getSdfResource("4711", "263004", "05").getResourceId());
  }

  @Test
  public void c1NoResourceFoundReasons() throws Exception {
    // With an empty folder the reason is NO_RESOURCE whatever is asked. Only the statistic id is
    // given here; assertReason fills in the rest.
    assertReason(NoResourceFoundException.NO_RESOURCE, manager(tmp.newFolder(), tmp.newFolder(), false), "0815");
    ResourceManager manager = manager(storage(V1, Q1), tmp.newFolder(), false);
    // Each query differs from the fitting 0815/260000/09 in one value, so the reason names that
    // value: statistic, period type, period or collector.
    assertReason(NoResourceFoundException.NO_RESOURCE_FOR_STAT_ID, manager, "9999", "260000", "09");
    assertReason(NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE, manager, "0815", "263001", "09");
    assertReason(NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD, manager, "0815", "250000", "09");
    assertReason(NoResourceFoundException.NO_RESOURCE_FOR_COLLECTOR, manager, "0815", "260000", "05");
  }

  @Test
  public void c2SdfMetaByVersionNewestWhenNull() throws Exception {
    ResourceManager manager = manager(tmp.newFolder(), metaStorage(), false);
    SDFMetaResource meta = manager.getSdfMetaResource("2.0");
    // Two files fit version 2.0, and 0102000002 is chosen over 0102000001.
    assertEquals("0102000002", meta.getResourceId());
    assertEquals("0102000002", meta.getSdfMetaBeschreibung().getProzedurCode());
    // With null the 2.1 resource is returned; the test name calls it the newest.
    assertEquals("0102010001", manager.getSdfMetaResource(null).getResourceId());
    try {
      // An unknown version gives the general NO_RESOURCE, not a more specific reason.
      manager.getSdfMetaResource("9.9");
      fail("9.9 gefunden");
    } catch (NoResourceFoundException e) {
      assertEquals(NoResourceFoundException.NO_RESOURCE, e.getReason());
    }
  }

  @Test
  public void c3DownloadIntoEmptyStorage() throws Exception {
    File sdfDir = tmp.newFolder();
    File metaDir = tmp.newFolder();
    // Both folders start empty, so any resource found here must have been downloaded.
    ResourceManager manager = manager(sdfDir, metaDir, true);
    assertEquals(V2, manager.getSdfResource("0815", "270000", "09").getResourceId());
    // The download is stored as id.xml with exactly the server's bytes.
    assertArrayEquals(read(new File(SAMPLES, V2 + ".xml")), read(new File(sdfDir, V2 + ".xml")));
    assertEquals(META, manager.getSdfMetaResource("2.0").getSdfMetaBeschreibung().getProzedurCode());
    assertArrayEquals(read(new File(SAMPLES, META + ".xml")), read(new File(metaDir, META + ".xml")));
    // After a failed download attempt the server's specific reasons still come through.
    assertReason(NoResourceFoundException.NO_RESOURCE_FOR_STAT_ID, manager, "9999", "260000", "09");
    assertReason(NoResourceFoundException.NO_RESOURCE_FOR_COLLECTOR, manager, "0815", "260000", "05");
  }

  @Test
  public void c3SavingAgainWithShorterDataKeepsOnlyTheNewData() throws Exception {
    FileSystemResourceStorage storage = new FileSystemResourceStorage(tmp.newFolder());
    byte[] data = read(new File(SAMPLES, V2 + ".xml"));
    // ISO-8859-1 maps each byte to one char, so the round trip keeps the bytes. Saving the longer
    // data first checks that the second save leaves no old tail.
    storage.saveResource(V2, (new String(data, StandardCharsets.ISO_8859_1) + "<!-- alt -->").getBytes(StandardCharsets.ISO_8859_1));
    storage.saveResource(V2, data);
    assertArrayEquals(data, storage.getResource(V2));
  }

  @Test
  public void c3UpdateCheck() throws Exception {
    // Two days ago, beyond the 24 hours after which the update check is due.
    long old = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
    // Up to date (320): the local file stays as it is, the check time is recorded.
    File dir = storage(V2);
    File v2 = new File(dir, V2 + ".xml");
    assertTrue(v2.setLastModified(old));
    assertEquals(V2, manager(dir, tmp.newFolder(), true).getSdfResource("0815", "260000", "09").getResourceId());
    // Compared in whole seconds, since file systems may store coarser times. An unchanged time
    // shows the file was not rewritten.
    assertEquals(old / 1000, v2.lastModified() / 1000);
    // The .lastupdate file next to the resource records the check.
    assertEquals(Arrays.asList(V2 + ".xml", V2 + ".xml.lastupdate"), sorted(dir.list()));
    // A newer version on the server is fetched when the check is due ...
    dir = storage(V1);
    assertTrue(new File(dir, V1 + ".xml").setLastModified(old));
    // The server has V2 while only V1 is local, so V2 is downloaded and returned.
    assertEquals(V2, manager(dir, tmp.newFolder(), true).getSdfResource("0815", "260000", "09").getResourceId());
    assertArrayEquals(read(new File(SAMPLES, V2 + ".xml")), read(new File(dir, V2 + ".xml")));
    // ... and not before (the last check, here the file time, is less than 24 hours ago).
    dir = storage(V1);
    // A fresh copy has the current file time, so no check runs and no .lastupdate file appears.
    assertEquals(V1, manager(dir, tmp.newFolder(), true).getSdfResource("0815", "260000", "09").getResourceId());
    assertEquals(Arrays.asList(V1 + ".xml"), sorted(dir.list()));
  }

  @Test
  public void c4LocalSurveysAndDatMlRawVersions() throws Exception {
    File dir = storage(V2, Q1);
    // V1 gets a changed label. The expected list keeps V2's label, so each survey appears once,
    // described from V2.
    byte[] v1 = new String(read(new File(SAMPLES, V1 + ".xml")), StandardCharsets.ISO_8859_1)
        .replace("<surveyLabel>J\u00e4hrliche", "<surveyLabel>Alte").getBytes(StandardCharsets.ISO_8859_1);
    Files.write(new File(dir, V1 + ".xml").toPath(), v1);
    ResourceManager manager = manager(dir, metaStorage(), false);
    List texts = new ArrayList();
    for (Object o : manager.getLocalSurveys()) {
      Survey survey = (Survey) o;
      texts.add(survey.getErhebungsId().getErhebungsId() + " " + survey.getDescription());
    }
    assertEquals(Arrays.asList("1081526000009 J\u00e4hrliche Energieerhebung",
        "1471126300199 Viertelj\u00e4hrliche Handelserhebung"), texts);
    // metaStorage holds two files for 2.0 and one for 2.1, yet each version is listed once.
    assertEquals("[2.0, 2.1]", manager.getLocalDatMlRawVersions().toString());
    assertTrue(manager(tmp.newFolder(), tmp.newFolder(), false).getLocalDatMlRawVersions().isEmpty());
  }

  private static ResourceManager manager(File sdfDir, File metaDir, boolean autoUpdate) {
    ResourceConfig config = new ResourceConfig();
    config.setSurveyDir(sdfDir.getPath());
    config.setSdfMetaDir(metaDir.getPath());
    config.setSurveyAutoUpdate(autoUpdate);
    config.setSdfMetaAutoUpdate(autoUpdate);
    if (autoUpdate) {
      // A client is configured only for auto-update; the local tests never reach the server.
      config.setClient(new Client(StandInServer.clientSettings("none")));
    }
    return new ResourceManager(config);
  }

  private static void assertReason(int reason, ResourceManager manager, String... query) throws Exception {
    try {
      // A query of only a statistic id uses period 260000 and collector 09.
      manager.getSdfResource(query[0], query.length > 1 ? query[1] : "260000", query.length > 1 ? query[2] : "09");
      fail("gefunden: " + Arrays.asList(query));
    } catch (NoResourceFoundException e) {
      assertEquals(Arrays.asList(query).toString(), reason, e.getReason());
    }
  }

  /** A new storage folder with the sample SDF files of the ids. */
  private static File storage(String... ids) throws Exception {
    File dir = tmp.newFolder();
    for (String id : ids) {
      copy(dir, id, id);
    }
    return dir;
  }

  /** SDF-Meta storage: the sample for 2.0, a version 2 of it and a version 1 for DatML/RAW 2.1. */
  private static File metaStorage() throws Exception {
    // Called without ids, storage gives an empty fresh folder.
    File dir = storage();
    copy(dir, META, META);
    copy(dir, META, "0102000002");
    copy(dir, META, "0102010001");
    return dir;
  }

  /** Copies the sample file of an id to the folder under a new id, its prozedurCode changed to fit. */
  private static void copy(File dir, String sampleId, String id) throws Exception {
    String text = new String(read(new File(SAMPLES, sampleId + ".xml")), StandardCharsets.ISO_8859_1);
    // Only occurrences followed by a double quote change. For example, copying META to 0102000002
    // turns 102000001" into 102000002".
    text = text.replace(sampleId.substring(1) + "\"", id.substring(1) + "\"");
    Files.write(new File(dir, id + ".xml").toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
  }

  private static byte[] read(File file) throws Exception {
    return Files.readAllBytes(file.toPath());
  }

  private static List sorted(String[] names) {
    // Sorts the array in place; the list view lets it be compared with an expected list.
    Arrays.sort(names);
    return Arrays.asList(names);
  }
}
