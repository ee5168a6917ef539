/*
 * Switches a table's selection colors when it gains or loses keyboard focus, so that selected
 * cells look muted while another component has focus. The original colors are recorded once, by
 * whichever focus event arrives first, in two fields shared by every table this listener is
 * attached to. focusGained puts those colors back, and for a TreeTable whose tree uses a
 * DefaultTreeCellRenderer the tree column's selection colors are switched too.
 */
package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.editor.treetable.TreeTable;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Ein {@link FocusListener} zur dynamischen Veränderung der Zellen-Hervorhebungs-Farben in einem {@link TreeTable}.
 * 
 */
public class SelectionFocusListener implements FocusListener
  {
  /** Vorher genutzte Hervorhebungs-Farben (Zellen) */
  private Color defaultSelectionForeground = null;
  private Color defaultSelectionBackground = null;

  //
  // Implementierung von FocusListener
  //
  public void focusGained(FocusEvent e)
    {
    if (e.getComponent() instanceof JTable)
      {
      JTable table = (JTable) e.getComponent();
      // The first event only records the current colors. Later events restore them after focusLost
      // has replaced them.
      if (defaultSelectionForeground == null)
        defaultSelectionForeground = table.getSelectionForeground();
      else
        table.setSelectionForeground(defaultSelectionForeground);
      if (defaultSelectionBackground == null)
        defaultSelectionBackground = table.getSelectionBackground();
      else
        table.setSelectionBackground(defaultSelectionBackground);

      if (table instanceof TreeTable)
        {
        TreeTable treeTable = (TreeTable) table;
        if (treeTable.getTree().getCellRenderer() instanceof DefaultTreeCellRenderer)
          {
          DefaultTreeCellRenderer treeCellRenderer = (DefaultTreeCellRenderer) treeTable.getTree().
            getCellRenderer();
          // The renderer is set even on the first gain, so the tree column always shows the
          // recorded colors.
          treeCellRenderer.setTextSelectionColor(defaultSelectionForeground);
          treeCellRenderer.setBackgroundSelectionColor(defaultSelectionBackground);
          }
        }
      }
    }

  public void focusLost(FocusEvent e)
    {
    // Temporary focus loss, and focus moving to a component inside the table such as a cell
    // editor, keep the active colors.
    if (e.isTemporary() || e.getOppositeComponent() != null &&
      SwingUtilities.isDescendingFrom(e.getOppositeComponent(), e.getComponent()))
      return;
    
    if (e.getComponent() instanceof JTable)
      {
      JTable table = (JTable) e.getComponent();
      // The colors are recorded before being overwritten. If the first event is a focus loss, the
      // original colors are still saved, and the next focusGained restores them rather than the
      // system colors set below.
      if (defaultSelectionForeground == null)
        defaultSelectionForeground = table.getSelectionForeground();
      if (defaultSelectionBackground == null)
        defaultSelectionBackground = table.getSelectionBackground();
      // The system text color and control background replace the selection highlight while the
      // table is unfocused.
      table.setSelectionForeground(SystemColor.textText);
      table.setSelectionBackground(SystemColor.control);

      if (table instanceof TreeTable)
        {
        TreeTable treeTable = (TreeTable) table;
        if (treeTable.getTree().getCellRenderer() instanceof DefaultTreeCellRenderer)
          {
          DefaultTreeCellRenderer treeCellRenderer = (DefaultTreeCellRenderer) treeTable.getTree().
            getCellRenderer();
          treeCellRenderer.setTextSelectionColor(SystemColor.textText);
          treeCellRenderer.setBackgroundSelectionColor(SystemColor.control);
          }
        }
      }
    }

  }
