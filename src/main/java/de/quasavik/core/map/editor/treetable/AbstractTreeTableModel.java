package de.quasavik.core.map.editor.treetable;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Grundlage der TreeTableModels: haelt die Wurzel und liefert Vorgaben fuer die Spalten, die
 * Unterklassen bei Bedarf ueberschreiben.
 */
public abstract class AbstractTreeTableModel
	implements TreeTableModel
{

	protected Object root;

	public AbstractTreeTableModel(Object root)
	{
		this.root = root;
	}

	public Object getRoot()
	{
		return root;
	}

	public boolean isLeaf(Object node)
	{
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		if (parent != null && child != null)
		{
			for (int i = 0; i < getChildCount(parent); i++)
			{
				if (getChild(parent, i) == child)
					return i;
			}
		}
		return -1;
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// Werte werden ueber setValueAt geaendert
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		// Das Modell meldet keine Aenderungen.
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
	}

	public Class getColumnClass(int column)
	{
		return Object.class;
	}

	public boolean isCellEditable(Object node, int column)
	{
		return false;
	}

	public void setValueAt(Object aValue, Object node, int column)
	{
	}
}
