/*
 * Drives the mapping editor through its jobs: the welcome page, opening with an update offer, undo
 * and redo, saving, checking, the table preview, standard positions, the help feature setting, the
 * About dialog and the stored settings. Tests write sample mappings into the temporary work folder
 * with mappingFile() and open them through the file chooser with open(). They then act on the tree
 * table through row(), edit() and type(), whose rows come from the expanded tree. Results are read
 * back from the model through mapping() and binding() or by parsing the saved file again. Code
 * that touches Swing runs through the base class helpers on the event dispatch thread.
 */
package de.quasavik.core.map.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.MappingBuilder;
import de.quasavik.core.map.MappingGenerator;
import de.quasavik.core.map.MappingsParser;
import de.quasavik.core.map.editor.wizard.WizardDialog;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.quasavik.core.map.model.MetaMapping;
import de.quasavik.core.map.model.MetaMappingBuilder;
import de.quasavik.core.map.MetaMappingGenerator;
import de.quasavik.core.resource.DatmlSdfSource;
import de.quasavik.core.resource.SDFMetaResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

public class MappingEditorTest extends EditorTestCase {

  private static final String SURVEY_V1 = "108152600000999000001";

  /** Writes the mapping of a sample survey (built as the new-mapping wizard does) to a file. */
  private File mappingFile(String sdfId, String customName) throws Exception {
    // Builds the mapping the way the new-mapping wizard does, with one help feature row and the
    // flag true, and names the field Verbrauch.Menge.
    byte[] sdf = Files.readAllBytes(new File(PROJECT, "stubs/server/resources/" + sdfId + ".xml").toPath());
    Mapping mapping = new MappingBuilder().build(new DatmlSdfSource(sdfId, sdf).getErhebungsbeschreibung(),
        HelpFeatureConfigValue.SEPARATE_ROW, true);
    ((FieldBinding) BindingHelper.getBindingById((de.quasavik.core.map.BindingGroup) BindingHelper.getBindingById(mapping, "Verbrauch"), "Menge")).setCustomName(customName);
    // Always writes to work/mapping.xml, so a second call in one test overwrites the first file.
    File file = new File(work, "mapping.xml");
    OutputStream out = new FileOutputStream(file);
    new MappingGenerator().generate(mapping, out);
    out.close();
    return file;
  }

  private void open(File file) throws Exception {
    // load() opens a file chooser, which is answered with the given file.
    choose(dialogOf(() -> editor.load()), file);
  }

  private JTable treeTable() {
    return editor.getTool().treeTable;
  }

  /** The row of the binding with the given id; the tree is expanded first. */
  private int row(String id) throws Exception {
    return call(() -> {
      // Everything is expanded first so nested bindings have rows; rows are matched by identity
      // with the binding in column 0.
      editor.getTool().getExpandAllAction().actionPerformed(null);
      for (int r = 0; r < treeTable().getRowCount(); r++) {
        if (treeTable().getValueAt(r, 0) == binding(id)) {
          return r;
        }
      }
      throw new AssertionError("keine Zeile " + id);
    });
  }

  /** The binding at the path of ids, e.g. "Verbrauch.Menge". */
  private Binding binding(String path) {
    Binding binding = mapping();
    for (String id : path.split("\\.")) {
      // Every id in the path except the last must name a group, or the cast fails.
      binding = BindingHelper.getBindingById((de.quasavik.core.map.BindingGroup) binding, id);
    }
    return binding;
  }

  /** Types the text into the cell's editor, as a user does. */
  private void type(int row, int column, String text) {
    // The text only sits in the cell editor; the edit is not committed until stopCellEditing, as
    // edit() does.
    treeTable().editCellAt(row, column);
    ((javax.swing.text.JTextComponent) treeTable().getEditorComponent()).setText(text);
  }

  /** Types the text into the cell's editor and ends the edit. */
  private void edit(int row, int column, String text) {
    type(row, column, text);
    treeTable().getCellEditor().stopCellEditing();
  }

  private Mapping mapping() {
    return ((SDFMappingEditorTool) editor.getTool()).getMapping();
  }

  @Test
  public void startShowsWelcomePageWhoseLinksStartTheJobs() throws Exception {
    JEditorPane page = find(editor.getContentPane(), JEditorPane.class, null);
    String[] actions = { "file.new.mapping", "file.new.metamapping", "file.open" };
    for (String action : actions) {
      JDialog dialog = dialogOf(() -> page.fireHyperlinkUpdate(
          new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, "perform?action=" + action)));
      // The action string is the message; both new-jobs must open a WizardDialog, and file.open a
      // dialog of another type.
      assertEquals(action, !action.equals("file.open"), dialog instanceof WizardDialog);
      onEdt(() -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
      waitUntilClosed(dialog);
    }
    // Closing every dialog leaves the editor without a tool, so no job was started.
    assertNull(editor.getTool());
  }

  @Test
  public void openOffersUpdateToNewerDescriptionAndOpensMetaMapping() throws Exception {
    // The sample folder also holds version 2 of the survey, so opening the version 1 mapping
    // brings up an update offer, which is accepted.
    open(mappingFile(SURVEY_V1, "strom"));
    answer(waitForDialog(), JOptionPane.YES_OPTION);
    // The merged mapping has the id of version 2, gains Kosten, keeps the custom name "strom" and
    // counts as changed.
    assertEquals("108152600000999000002", mapping().getId());
    assertNotNull("neues Merkmal", binding("Verbrauch.Kosten"));
    assertEquals("strom", ((FieldBinding) binding("Verbrauch.Menge")).getCustomName());
    assertTrue(editor.getTool().getDirtyFlag());

    byte[] meta = Files.readAllBytes(new File(PROJECT, "stubs/server/resources/0102000001.xml").toPath());
    MetaMapping metaMapping = new MetaMappingBuilder().build(new SDFMetaResource("0102000001", meta).getSdfMetaBeschreibung());
    File metaFile = new File(work, "meta.xml");
    OutputStream out = new FileOutputStream(metaFile);
    new MetaMappingGenerator().generate(metaMapping, out);
    out.close();
    // The tool is dirty after the merge, so loading first asks about saving; NO discards the
    // changes and the file chooser follows.
    JDialog save = dialogOf(() -> editor.load());
    answer(save, JOptionPane.NO_OPTION);
    choose(waitForDialog(), metaFile);
    assertTrue(editor.getTool() instanceof MetaMappingEditorTool);
    assertFalse(editor.getTool().getDirtyFlag());
  }

  @Test
  public void editsInTheTreeTableCanBeUndoneAndRedone() throws Exception {
    // Only writes the file; its return value is not needed, since the path is always
    // work/mapping.xml.
    mappingFile("108152600000999000002", null);
    open(new File(work, "mapping.xml"));
    int strom = row("Verbrauch.Menge");
    onEdt(() -> {
      // Columns 2, 3 and 5 hold custom name, position and default value, as the assertions below
      // show; the position was 2 before.
      edit(strom, 2, "StromKwh");
      edit(strom, 3, "7");
      edit(strom, 5, "0");
    });
    FieldBinding binding = (FieldBinding) binding("Verbrauch.Menge");
    assertEquals("StromKwh", binding.getCustomName());
    assertEquals(Integer.valueOf(7), binding.getPosition());
    assertEquals("0", binding.getDefaultValue());
    assertTrue(editor.getTool().getDirtyFlag());

    // Two undos take back the default value and then the position, in reverse order, and leave the
    // custom name.
    menu("Rückgängig");
    menu("Rückgängig");
    // An empty task on the event dispatch thread waits until the menu clicks have run.
    onEdt(() -> { });
    assertNull(binding.getDefaultValue());
    assertEquals(Integer.valueOf(2), binding.getPosition());
    assertEquals("StromKwh", binding.getCustomName());
    menu("Wiederholen");
    onEdt(() -> { });
    assertEquals(Integer.valueOf(7), binding.getPosition());
    assertNull(binding.getDefaultValue());
    // Saving to a throwaway stream happens on the event dispatch thread; undoing an edit after
    // that must mark the mapping changed again.
    call(() -> { editor.getTool().save(new java.io.ByteArrayOutputStream()); return null; });
    menu("Rückgängig");
    onEdt(() -> { });
    assertTrue("ein rückgängig gemachtes Bearbeiten lässt das Mapping geändert", editor.getTool().getDirtyFlag());
  }

  @Test
  public void saveAndSaveAsWriteFilesThatParseBack() throws Exception {
    open(mappingFile("108152600000999000002", null));
    int strom = row("Verbrauch.Menge");
    // setValueAt changes the model directly, without a cell editor.
    onEdt(() -> treeTable().setValueAt("Kwh", strom, 2));
    // Save writes back to the opened file work/mapping.xml, which is then parsed to check the new
    // custom name.
    menu("Speichern");
    onEdt(() -> { });
    assertFalse(editor.getTool().getDirtyFlag());
    Mapping saved = (Mapping) new MappingsParser().parse(new File(work, "mapping.xml"));
    assertEquals("Kwh", ((FieldBinding) BindingHelper.getBindingById((de.quasavik.core.map.BindingGroup) BindingHelper.getBindingById(saved, "Verbrauch"), "Menge")).getCustomName());

    File copy = new File(work, "copy.xml");
    // Save As asks for a file; afterwards the window title names the new file.
    menu("Speichern unter...");
    choose(waitForDialog(), copy);
    Mapping savedAs = (Mapping) new MappingsParser().parse(copy);
    assertEquals(saved.getId(), savedAs.getId());
    assertTrue(editor.getTitle().contains("copy.xml"));
  }

  @Test
  public void checkListsProblemsAndAClickSelectsTheBinding() throws Exception {
    open(mappingFile("108152600000999000002", null));
    int strom = row("Verbrauch.Menge");
    int kosten = row("Verbrauch.Kosten");
    onEdt(() -> {
      // Menge gets position 9 with the edit committed, while Kosten's editor is left open with 9;
      // the check below expects a duplicate position as the first problem.
      edit(strom, 3, "9");
      type(kosten, 3, "9");
    });
    menu("Prüfen");
    onEdt(() -> { });
    JTable problems = null;
    // The problem table is found by its model type; if several match, the last one found is kept.
    for (JTable t : findAll(editor.getContentPane(), JTable.class)) {
      if (t.getModel() instanceof ProblemTableModel) {
        problems = t;
      }
    }
    JTable table = problems;
    assertEquals("Die Positionsnummer wird mehrfach verwendet.", ((ProblemTableModel) table.getModel()).getProblemAt(0).getDescription());
    // Selecting a problem row must both mark its binding as the error and select it in the tree.
    onEdt(() -> table.setRowSelectionInterval(0, 0));
    Binding marked = ((ProblemTableModel) table.getModel()).getProblemAt(0).getBinding();
    assertNotNull(marked);
    assertSame(marked, editor.getTool().getMarkErrorBinding());
    assertSame(marked, call(() -> editor.getTool().getSelectedBinding()));
  }

  @Test
  public void tablePreviewIsSavedAsHtml() throws Exception {
    open(mappingFile("108152600000999000002", null));
    menu("Tabellenvorschau ...");
    JDialog preview = waitForDialog();
    click(preview, "Speichern ...");
    File html = new File(work, "vorschau.html");
    choose(waitForDialog(), html);
    // Saving the preview ends with a message that is confirmed with OK before the preview is
    // closed.
    answer(waitForDialog(), JOptionPane.OK_OPTION);
    click(preview, "Schließen");
    waitUntilClosed(preview);
    // The file is read as ISO-8859-1 only to search for ASCII text such as the field names.
    String text = new String(Files.readAllBytes(html.toPath()), "ISO-8859-1");
    assertTrue(text.toLowerCase().contains("<html"));
    assertTrue(text.contains("Verbrauch") && text.contains("Kosten"));
  }

  @Test
  public void standardPositionsHelpFeatureSettingExpandAndCollapse() throws Exception {
    open(mappingFile("108152600000999000002", null));
    FieldBinding strom = (FieldBinding) binding("Verbrauch.Menge");
    // With the position cleared, computing standard positions after confirming must fill it in
    // again.
    onEdt(() -> strom.setPosition(null));
    menu("Standardpositionen berechnen ...");
    answer(waitForDialog(), JOptionPane.YES_OPTION);
    assertNotNull(strom.getPosition());

    JComboBox combo = find(editor.getContentPane(), JComboBox.class, null);
    // Changing the help feature setting asks for confirmation in a modal dialog, so the change is
    // posted and not awaited.
    javax.swing.SwingUtilities.invokeLater(() -> combo.setSelectedItem(HelpFeatureConfigValue.EACH_RECORD));
    answer(waitForDialog(), JOptionPane.YES_OPTION);
    assertEquals(HelpFeatureConfigValue.EACH_RECORD, mapping().getHelpFeatureConfig());

    // Called only for its side effect of expanding the whole tree.
    row("Verbrauch.Menge");
    int expanded = call(() -> treeTable().getRowCount());
    menu("Alle reduzieren");
    onEdt(() -> { });
    int collapsed = call(() -> treeTable().getRowCount());
    assertTrue(collapsed < expanded);
    menu("Alle erweitern");
    onEdt(() -> { });
    assertEquals(expanded, (int) call(() -> treeTable().getRowCount()));
  }

  @Test
  public void aboutDialogNamesTheApplication() throws Exception {
    menu("Über...");
    JDialog about = waitForDialog();
    boolean named = false;
    for (JLabel label : findAll(about, JLabel.class)) {
      // Any label of the dialog may carry the application name.
      named |= MappingEditor.APPLICATION_NAME.equals(label.getText());
    }
    assertTrue(named);
    onEdt(() -> about.setVisible(false));
  }

  @Test
  public void settingsAreKeptInEditorPropertiesBetweenRuns() throws Exception {
    open(mappingFile("108152600000999000002", null));
    // The width is changed and the editor shut down; shutdown must write it to editor.properties
    // in the working directory under editor.column2.width.
    onEdt(() -> treeTable().getColumnModel().getColumn(2).setPreferredWidth(222));
    onEdt(() -> editor.shutdown());
    Properties stored = new Properties();
    FileInputStream in = new FileInputStream("editor.properties");
    stored.load(in);
    in.close();
    assertEquals("222", stored.getProperty("editor.column2.width"));
  }
}
