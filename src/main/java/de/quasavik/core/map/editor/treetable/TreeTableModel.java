/*
 * Tree model that also describes table columns: every cell value is read from a node and a column,
 * so each table row is a tree node.
 */
package de.quasavik.core.map.editor.treetable;

import javax.swing.tree.TreeModel;

/**
 * Modell fuer die Tabellendarstellung des Baumes
 */
public interface TreeTableModel
    extends TreeModel
{

    int getColumnCount();
    String getColumnName(int column);
    Class getColumnClass(int column);
    Object getValueAt(Object node, int column);
    boolean isCellEditable(Object node, int column);
    void setValueAt(Object aValue, Object node, int column);
    
}
