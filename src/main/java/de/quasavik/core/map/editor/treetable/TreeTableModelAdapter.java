package de.quasavik.core.map.editor.treetable;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * TableModel ueber die sichtbaren Zeilen des JTree: Zeile i der Tabelle ist Zeile i des Baumes,
 * die Zellen liefert das TreeTableModel zum Knoten der Zeile.
 */
public class TreeTableModelAdapter
	extends AbstractTableModel
{

	/**
	 * SerialVersion
	 */
	private static final long serialVersionUID = 1L;

	private TreeTableModel treeTableModel;

	private JTree tree;

	public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree)
	{
		this.treeTableModel = treeTableModel;
		this.tree = tree;

		// Sofort und nicht spaeter melden: wer nach dem Auf- oder Zuklappen eine Zeile
		// selektiert (MappingEditorTool.expandTree), behaelt diese Selektion.
		tree.addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeExpanded(TreeExpansionEvent event)
			{
				fireTableDataChanged();
			}

			public void treeCollapsed(TreeExpansionEvent event)
			{
				fireTableDataChanged();
			}
		});
	}

	/**
	 * Liefert den Knoten der sichtbaren Zeile oder null
	 */
	public Object nodeForRow(int row)
	{
		TreePath path = tree.getPathForRow(row);
		return (path != null) ? path.getLastPathComponent() : null;
	}

	public int getRowCount()
	{
		return tree.getRowCount();
	}

	public int getColumnCount()
	{
		return treeTableModel.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return treeTableModel.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return treeTableModel.getColumnClass(column);
	}

	public Object getValueAt(int row, int column)
	{
		return treeTableModel.getValueAt(nodeForRow(row), column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return treeTableModel.isCellEditable(nodeForRow(row), column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		treeTableModel.setValueAt(value, nodeForRow(row), column);
	}
}
