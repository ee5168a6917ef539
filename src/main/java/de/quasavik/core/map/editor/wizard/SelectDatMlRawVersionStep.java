/*
 * Step that lists DatML/RAW versions in a single-column table wrapped in a TableSorter, which the
 * header drives. The table is empty until setDatMlRawVersions supplies a list and tells the inner
 * model that its data changed. Each selection change fires a state change, so completeness is
 * rechecked. The step counts as complete while a row is selected. getSelectedMetaBeschreibung maps
 * the selected view row through the sorter back to the list index.
 */
package de.quasavik.core.map.editor.wizard;

import de.quasavik.core.map.editor.util.SwingUtil;
import de.quasavik.core.map.editor.util.ui.TableSorter;
import de.quasavik.core.resource.util.DatMlRawVersion;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.text.Collator;
import java.util.List;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class SelectDatMlRawVersionStep extends AbstractStep {

  private JTable datMlRawVersionTable;

  /**
   * A raw list whose elements are cast to DatMlRawVersion. null stands for an empty table.
   */
  private List datMlRawVersionList = null;

  public SelectDatMlRawVersionStep() {
    super(new BorderLayout());

    TableSorter tableSorter = new TableSorter(new DatMlRawVersionTableModel());

    // create table
    datMlRawVersionTable = new JTable(tableSorter);
    tableSorter.setTableHeader(datMlRawVersionTable.getTableHeader());
    // Strings compared by the sorter use German collation rules.
    tableSorter.setColumnComparator(String.class, Collator.getInstance(Locale.GERMAN));

    datMlRawVersionTable.getTableHeader().setReorderingAllowed(false);
    datMlRawVersionTable
        .setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    datMlRawVersionTable.setGridColor(SystemColor.control);
    datMlRawVersionTable.setRowHeight(18);
    datMlRawVersionTable.getSelectionModel()
        .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    datMlRawVersionTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {

          @Override
		public void valueChanged(ListSelectionEvent e) {
            fireStateChanged();
          }
        });

    // remove unnecessary table actions
    SwingUtil.removeUunnecessaryActionsFromTable(datMlRawVersionTable);

    JScrollPane scrollPane = new JScrollPane(datMlRawVersionTable);
    scrollPane.getViewport().setBackground(datMlRawVersionTable.getBackground());
    add(scrollPane, BorderLayout.CENTER);
  }

  public void setDatMlRawVersions(List datMlRawVersions) {
    this.datMlRawVersionList = datMlRawVersions;

    ((AbstractTableModel) ((TableSorter) datMlRawVersionTable.getModel()).getTableModel()).fireTableDataChanged();
  }

  /**
   * @see de.quasavik.core.map.editor.wizard.Step#getInfo()
   */
  @Override
  public String getInfo() {
    return "Wählen Sie die DatML/RAW-Version aus, für welche das neue Mapping erstellt werden soll.";
  }

  /**
   * @see de.quasavik.core.map.editor.wizard.Step#getTitle()
   */
  @Override
  public String getTitle() {
    return "DatML/RAW-Version auswählen";
  }

  /**
   * @see de.quasavik.core.map.editor.wizard.Step#isComplete()
   */
  @Override
public boolean isComplete() {
    // getSelectedRow returns -1 when no row is selected, which keeps the step incomplete.
    return datMlRawVersionTable.getSelectedRow() >= 0;
  }

  /**
   * @return the selected datml/raw version
   */
  public DatMlRawVersion getSelectedMetaBeschreibung() {
    // get selected row
    int selectedRow = datMlRawVersionTable.getSelectedRow();

    // map selected row to model
    selectedRow = ((TableSorter) datMlRawVersionTable.getModel()).modelIndex(selectedRow);

    // get datml/raw version
    DatMlRawVersion result = (DatMlRawVersion) datMlRawVersionList.get(selectedRow);

    // The view row has to be translated by modelIndex because header sorting reorders rows. For
    // example, with list [A, B] shown in reverse order, view row 0 maps to model index 1, which is
    // B.
    return result;
  }

  /**
   * Reads the outer list directly. Its only column holds the version object itself, so the table's
   * default renderer displays that object's toString.
   */
  private class DatMlRawVersionTableModel extends AbstractTableModel {

    /**
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    @Override
	public Class getColumnClass(int columnIndex) {
      switch (columnIndex) {
      case 0:
        return DatMlRawVersion.class;

      default:
        // Only column 0 exists, so any other index is rejected with an exception.
        throw new IllegalArgumentException("column=" + columnIndex);
      }
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
	public int getColumnCount() {
      return 1;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
	public String getColumnName(int column) {
      switch (column) {
      case 0:
        return "DatML/RAW-Version";

      default:
        throw new IllegalArgumentException("column=" + column);
      }
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
	public int getRowCount() {
      // no versions set yet?
      return datMlRawVersionList != null ? datMlRawVersionList.size() : 0;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
	public Object getValueAt(int rowIndex, int columnIndex) {
      // get version
      DatMlRawVersion datMlRawVersion = getDatMlRawVersion(rowIndex);

      switch (columnIndex) {
      case 0:
        return datMlRawVersion;

      default:
        throw new IllegalArgumentException("columnIndex=" + columnIndex);
      }
    }

    /**
     * @param rowIndex
     * @return the metaversion for the given row
     */
    private DatMlRawVersion getDatMlRawVersion(int rowIndex) {
      // An unchecked cast: the list is expected to contain only DatMlRawVersion objects.
      return (DatMlRawVersion) datMlRawVersionList.get(rowIndex);
    }
  }
}
