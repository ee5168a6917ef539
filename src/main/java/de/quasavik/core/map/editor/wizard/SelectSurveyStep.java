/*
 * Wizard page that lists surveys in a sortable four-column table and lets the user pick exactly
 * one. The survey list arrives later through setSurveyList, and the inner model reads it on every
 * cell request. A TableSorter wraps that model, so a view row has to be mapped back to a model
 * index before it can be used on the list. Each selection change calls fireStateChanged so
 * listeners can re-check isComplete, which is true while any row is selected.
 */
package de.quasavik.core.map.editor.wizard;

import de.quasavik.core.connect.survey.Survey;
import de.quasavik.core.map.editor.util.Converter;
import de.quasavik.core.map.editor.util.SwingUtil;
import de.quasavik.core.map.editor.util.ui.TableSorter;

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
import javax.swing.table.TableColumn;

public class SelectSurveyStep extends AbstractStep
{

  private JTable surveyTable;
  private List surveyList = null;
  
  public SelectSurveyStep()
  {
    super(new BorderLayout());
    
    TableSorter tableSorter = new TableSorter(new SurveyTableModel());
    
    surveyTable = new JTable(tableSorter);
    tableSorter.setTableHeader(surveyTable.getTableHeader());    
    // Every column reports String.class, so this German collator orders all four columns.
    tableSorter.setColumnComparator(String.class, Collator.getInstance(Locale.GERMAN));
    
    // Style table
    surveyTable.getTableHeader().setReorderingAllowed(false);
    // With auto-resize off, the preferred widths set below stay fixed at 83 + 370 + 100 + 100 =
    // 653 pixels, and a narrower viewport scrolls horizontally.
    surveyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    surveyTable.setGridColor(SystemColor.control);
    surveyTable.setRowHeight(18);
    
    // Configure selection mode
    surveyTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // This fires on every selection change, including one that clears the selection, so
    // completeness can flip back to false.
    surveyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        fireStateChanged();
      }     
    });
    
    SwingUtil.removeUunnecessaryActionsFromTable(surveyTable);
    
    // Configure columns
    TableColumn column;
    column = surveyTable.getTableHeader().getColumnModel().getColumn(0);
    column.setPreferredWidth(83);
    
    column = surveyTable.getTableHeader().getColumnModel().getColumn(1);
    column.setPreferredWidth(370);
    
    column = surveyTable.getTableHeader().getColumnModel().getColumn(2);
    column.setPreferredWidth(100);
    
    column = surveyTable.getTableHeader().getColumnModel().getColumn(3);
    column.setPreferredWidth(100);
    
    JScrollPane scrollPane = new JScrollPane(surveyTable);
    // Paints the viewport area below the last row in the table's colour rather than the scroll
    // pane's default.
    scrollPane.getViewport().setBackground(surveyTable.getBackground());
    
    add(scrollPane, BorderLayout.CENTER);
  }

  /**
   * Stores a reference to the caller's list without copying it. The data-changed event goes to the
   * wrapped model rather than the sorter, so the sorter and then the table reload their rows from
   * the new list.
   */
  public void setSurveyList(List surveyList)
  {
    this.surveyList = surveyList;
    
    ((AbstractTableModel) ((TableSorter) surveyTable.getModel()).getTableModel()).fireTableDataChanged();
  }
  
  /**
   * Meaningful only while isComplete is true, because with no selection getSelectedRow returns -1.
   * modelIndex turns the sorted view row into a position in surveyList, so when the table is
   * sorted by description the first visible row can be list element 7.
   */
  public Survey getSelectedSurvey()
  {
    int selectedRow = surveyTable.getSelectedRow();
    int modelIndex = ((TableSorter) surveyTable.getModel()).modelIndex(selectedRow);
    return (Survey) surveyList.get(modelIndex);
  }
  
  public String getTitle()
  {
    return "Erhebung auswählen";
  }

  public String getInfo()
  {
    return "Wählen Sie eine Erhebung aus, für die das neue Mapping erstellt werden soll.";
  }

  public boolean isComplete()
  {
    return (surveyTable.getSelectedRow() >= 0);
  }

  
  private class SurveyTableModel extends AbstractTableModel
  {
    /**
     * Returning String for every column makes the sorter use the collator registered in the
     * constructor for all of them.
     */
    public Class getColumnClass(int columnIndex)
    {
      return String.class;
    }
    
    public int getColumnCount()
    {
      return 4;
    }

    public String getColumnName(int column)
    {
      switch (column)
      {
      case 0 :
        return "ErhebungsID";
      case 1 :
        return "Beschreibung";
      case 2 :
        return "Land";
      case 3 :
        return "Gültig ab";
      default :
        throw new IllegalArgumentException("column=" + column);
      }
    }

    public int getRowCount()
    {
      // A null list counts as zero rows, which lets the constructor build the table before any
      // list has been set.
      return (surveyList != null) ? surveyList.size() : 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Survey survey = getSurvey(rowIndex);
      
      switch (columnIndex)
      {
      case 0 :
        return survey.getErhebungsId().getErhebungsId();
      case 1 :
        return survey.getDescription();
      case 2 :
        return Converter.convertLkzToDescr(survey.getLkz());
      case 3 :
        return Converter.convertTimeIDToDescr(survey.getErhebungsId().getTimeId());
      default :
        throw new IllegalArgumentException("columnIndex=" + columnIndex);
      }
    }
    
    public Survey getSurvey(int row)
    {
      return (Survey) surveyList.get(row);
    }
  }
}
