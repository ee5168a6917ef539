/*
 * Drives the mapping editor's wizards through their Swing dialogs. Each test opens a wizard from
 * the menu, fills its fields, selects table rows and clicks through the steps. It then checks the
 * editor's active tool, its mapping id and dirty flag, or the CSV files the wizard wrote. The
 * helpers poll from the test thread and read components through the inherited call and findAll.
 * The server tests rely on the class-wide StandInServer rule and on the client preselection set
 * before each test. The CSV tests first create a mapping, because the template wizard works on the
 * open one.
 */
package de.quasavik.core.map.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.quasavik.core.connect.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Jobs F2, F3 and F9: the new-mapping, new-meta-mapping and CSV template wizards, run from the
 * editor's menu against the local resource folders and the stand-in server.
 */
public class MappingEditorWizardTest extends EditorTestCase {

  /**
   * The mapping id that the new-mapping tests expect. It is also the name of the SDF file that the
   * server test deletes, so that the wizard has to download it.
   */
  private static final String HANDEL = "147112630019999000001";

  @ClassRule
  public static ExternalResource server = StandInServer.rule();

  /** The wizards read the editor's client settings when they are created. */
  @Before
  public void pointClientAtStandInServer() {
    EditorProperties.getInstance().setProperty("client.address.preselection", "TEST");
  }

  /** Polls the condition from the test thread; it reads Swing components through call/findAll. */
  private static void waitFor(Callable<Boolean> condition) throws Exception {
    // Tries up to 200 times, 50 ms apart, so roughly 10 seconds. The condition is checked once
    // more after the loop, so a timeout fails the assertion instead of returning silently.
    for (int i = 0; i < 200 && !condition.call(); i++) {
      Thread.sleep(50);
    }
    assertTrue("Bedingung nicht erreicht", condition.call());
  }

  /** The message dialog shown next; its text must contain the given text. */
  private static JDialog message(String text) throws Exception {
    // Polls until the current dialog holds a JOptionPane, then looks the dialog up again.
    // String.valueOf lets a non-string message be matched by its text.
    waitFor(() -> !findAll(waitForDialog(), JOptionPane.class).isEmpty());
    JDialog dialog = waitForDialog();
    String shown = String.valueOf(find(dialog, JOptionPane.class, null).getMessage());
    // The shown text is the assertion message, so a failure reports what the dialog actually said.
    assertTrue(shown, shown.contains(text));
    return dialog;
  }

  /** Opens the wizard from the menu, chooses local or server storage and goes to the next step. */
  private JDialog wizard(String menuEntry, boolean server) throws Exception {
    menu(menuEntry);
    JDialog wizard = waitForDialog();
    // Index 1 is taken as the server choice. Without a click the preselected button stays chosen,
    // and the local tests rely on that.
    if (server) {
      onEdt(findAll(wizard, JRadioButton.class).get(1)::doClick);
    }
    click(wizard, "Weiter >");
    return wizard;
  }

  /** Types into the text fields of the current step, in their order. */
  private static void type(JDialog wizard, String... texts) throws Exception {
    // The fields are looked up once on the test thread, then filled together on the EDT. Passing
    // more texts than there are fields throws; passing fewer leaves the later fields as they were.
    List<JTextField> fields = findAll(wizard, JTextField.class);
    onEdt(() -> {
      for (int i = 0; i < texts.length; i++) {
        fields.get(i).setText(texts[i]);
      }
    });
  }

  /** The table of the current step, once it has rows. */
  private static JTable rows(JDialog wizard) throws Exception {
    // The rows can arrive after the step is shown, for example from the server list, so this waits
    // until the first table has at least one row.
    waitFor(() -> {
      List<JTable> tables = findAll(wizard, JTable.class);
      return !tables.isEmpty() && call(tables.get(0)::getRowCount) > 0;
    });
    return find(wizard, JTable.class, null);
  }

  private static List<Object> column(JTable table, int column) throws Exception {
    // Each cell goes through toString, so the comparisons are on text; a null cell would throw.
    // The whole read runs through call, on the EDT.
    return call(() -> IntStream.range(0, table.getRowCount()).mapToObj(r -> (Object) table.getValueAt(r, column).toString())
        .collect(Collectors.toList()));
  }

  private static void select(JTable table, int row) throws Exception {
    // Selects exactly one row; the index must exist in the table.
    onEdt(() -> table.setRowSelectionInterval(row, row));
  }

  private static void finish(JDialog wizard) throws Exception {
    click(wizard, "Fertig");
    // Only suitable where Fertig closes the wizard directly. The server test answers a message
    // between the click and the close check.
    closed(wizard);
  }

  private static void closed(JDialog wizard) throws Exception {
    waitUntilClosed(wizard);
    // Once waitUntilClosed returns, isShowing is read on the EDT to prove the wizard is gone.
    assertFalse("Assistent noch offen", call(wizard::isShowing));
  }

  @Test
  public void newMappingFromLocalSurveys() throws Exception {
    JDialog wizard = wizard("Neues Mapping...", false);
    JTable table = rows(wizard);
    // Column 1 holds the survey descriptions in the order of the local resource folder.
    assertEquals(Arrays.asList("Jährliche Energieerhebung", "Vierteljährliche Handelserhebung"), column(table, 1));
    select(table, 1);
    // Row 1 is the second survey, whose mapping is expected to get the id HANDEL. The new mapping
    // counts as changed, hence the dirty flag.
    finish(wizard);
    SDFMappingEditorTool tool = (SDFMappingEditorTool) editor.getTool();
    assertEquals(HANDEL, tool.getMapping().getId());
    assertTrue(tool.getDirtyFlag());
  }

  @Test
  public void newMappingFromServerAfterLoginDownloadsTheSurvey() throws Exception {
    File sdf = new File(work, "sdf/" + HANDEL + ".xml");
    // Without the local file the wizard cannot find a description and must ask to download it.
    assertTrue(sdf.delete());
    JDialog wizard = wizard("Neues Mapping...", true);
    // The login step shows one password field; typing before it exists would miss the fields.
    waitFor(() -> findAll(wizard, JPasswordField.class).size() == 1);
    // A wrong password first, so the authentication message appears and the same step is tried
    // again.
    type(wizard, StandInServer.USER, "falsch");
    click(wizard, "Weiter >");
    answer(message("Authentifizierung"), JOptionPane.OK_OPTION);

    type(wizard, StandInServer.USER, StandInServer.PASSWORD);
    click(wizard, "Weiter >");
    JTable table = rows(wizard);
    List<Object> surveys = column(table, 1);
    assertTrue("Liste des Servers: " + surveys, surveys.contains("Umsätze und Beschäftigte im Handel je Quartal"));
    // The row is found by its label, not by a fixed index, because the server's list decides the
    // order.
    select(table, surveys.indexOf("Umsätze und Beschäftigte im Handel je Quartal"));
    click(wizard, "Fertig");
    // YES starts the download. Only afterwards does the wizard close, and the file must then
    // exist.
    answer(message("keine passende lokale Erhebungsbeschreibung"), JOptionPane.YES_OPTION);
    closed(wizard);
    assertTrue("heruntergeladen", sdf.isFile());
    SDFMappingEditorTool tool = (SDFMappingEditorTool) editor.getTool();
    assertEquals(HANDEL, tool.getMapping().getId());
    assertTrue(tool.getDirtyFlag());
  }

  @Test
  public void newMetaMappingFromServerWithTypedVersion() throws Exception {
    File sdfMeta = new File(work, "sdfmeta/0102000001.xml");
    // Deleting the meta description forces the download question for version 2.0.
    assertTrue(sdfMeta.delete());
    JDialog wizard = wizard("Neues Metadaten-Mapping...", true);
    type(wizard, "2.0");
    click(wizard, "Weiter >");
    // Here the download question comes before the login step, so it is answered before the
    // password is typed.
    answer(message("keine passende lokale Metadatenbeschreibung"), JOptionPane.YES_OPTION);
    waitFor(() -> findAll(wizard, JPasswordField.class).size() == 1);
    type(wizard, StandInServer.USER, StandInServer.PASSWORD);
    finish(wizard);
    assertTrue("heruntergeladen", sdfMeta.isFile());
    assertTrue(editor.getTool() instanceof MetaMappingEditorTool);
    assertTrue(editor.getTool().getDirtyFlag());
  }

  /** Runs the CSV template wizard on the open mapping; separate chooses one file per record. */
  private void csvTemplate(boolean separate, File target) throws Exception {
    menu("CSV-Vorlage erstellen...");
    JDialog wizard = waitForDialog();
    // Only an SDF mapping has the first step with the record choice. For a meta mapping the target
    // field is there at once.
    if (editor.getTool() instanceof SDFMappingEditorTool) {
      if (separate) {
        onEdt(find(wizard, JRadioButton.class, "Satzarten als separate Dateien erstellen")::doClick);
      }
      click(wizard, "Weiter >");
      waitFor(() -> !findAll(wizard, JTextField.class).isEmpty());
    }
    // The target is a file for one template, or a folder when separate is set.
    type(wizard, target.getPath());
    click(wizard, "Fertig");
    answer(message("erfolgreich erstellt"), JOptionPane.OK_OPTION);
    closed(wizard);
  }

  private static List<String> lines(File file) throws Exception {
    return Files.readAllLines(file.toPath());
  }

  @Test
  public void csvTemplatesOfMappingInOneFileAndOneFilePerRecord() throws Exception {
    JDialog wizard = wizard("Neues Mapping...", false);
    select(rows(wizard), 1);
    finish(wizard);
    // Expected header lines: names in double quotes, separated by semicolons, one line per record
    // type after the help line.
    String help = "\"Meldernummer\";\"Ansprechpartner\";\"Telefon\"";
    String betrieb = "\"B\";\"Taetig\";\"Beschaeftigte\";\"Umsatz\";\"Bemerkung\"";
    String waren = "\"W\";\"Warengruppe\";\"Position[1].Artikel\";\"Position[1].Menge\"";
    File one = new File(work, "vorlage.csv");
    csvTemplate(false, one);
    List<String> lines = lines(one);
    assertEquals(3, lines.size());
    assertEquals(help, lines.get(0));
    assertEquals(betrieb, lines.get(1));
    // The third line repeats its position fields, so only its start and end are compared.
    assertTrue(lines.get(2), lines.get(2).startsWith(waren) && lines.get(2).endsWith("\"Position[5].Rabatt\";\"Lieferdatum\""));

    File folder = new File(work, "vorlagen");
    csvTemplate(true, folder);
    String[] files = folder.list();
    // File.list gives no defined order. After sorting, files[0] is the help file and files[1] and
    // files[2] are the records in order.
    Arrays.sort(files);
    assertEquals(Arrays.asList("Hilfsmerkmale.csv", "Satz_1_Betrieb.csv", "Satz_2_Warengruppen.csv"), Arrays.asList(files));
    assertEquals(Arrays.asList(help), lines(new File(folder, files[0])));
    assertEquals(Arrays.asList(betrieb), lines(new File(folder, files[1])));
    // The separate record file must hold the same line as the single template.
    assertEquals(lines.get(2), lines(new File(folder, files[2])).get(0));
  }

  @Test
  public void csvTemplateOfMetaMapping() throws Exception {
    JDialog wizard = wizard("Neues Metadaten-Mapping...", false);
    JTable table = rows(wizard);
    // Column 0 holds the versions; only 2.0 lies in the local folder.
    assertEquals(Arrays.asList("2.0"), column(table, 0));
    select(table, 0);
    finish(wizard);
    MetaMappingEditorTool tool = (MetaMappingEditorTool) editor.getTool();
    assertTrue(tool.getDirtyFlag());
    assertEquals("0102000001", tool.getMapping().getId());
    File file = new File(work, "meta.csv");
    csvTemplate(false, file);
    assertEquals(Arrays.asList("\"Dokumentname\";\"Absender.Kennung\";\"Absender.Name\";\"Absender.Email\"",
        "\"ErhebungsID\";\"Berichtszeitraum\";\"Berichtsempfaenger\";\"Meldungsart\""), lines(file));
  }
}
