package de.quasavik.core.map.editor.treetable;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Grundlage der TreeTableModels: haelt die Wurzel, verwaltet die TreeModelListener und liefert
 * Vorgaben fuer die Spalten, die Unterklassen bei Bedarf ueberschreiben.
 */
public abstract class AbstractTreeTableModel
	implements TreeTableModel
{

	private static final int NODES_CHANGED = 0;

	private static final int NODES_INSERTED = 1;

	private static final int NODES_REMOVED = 2;

	private static final int STRUCTURE_CHANGED = 3;

	protected Object root;

	private Vector listeners = new Vector();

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
		listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(l);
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

	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fire(NODES_CHANGED, new TreeModelEvent(source, path, childIndices, children));
	}

	protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fire(NODES_INSERTED, new TreeModelEvent(source, path, childIndices, children));
	}

	protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fire(NODES_REMOVED, new TreeModelEvent(source, path, childIndices, children));
	}

	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fire(STRUCTURE_CHANGED, new TreeModelEvent(source, path, childIndices, children));
	}

	// Benachrichtigt in der Reihenfolge der Anmeldung: der JTree passt seine Zeilen an, bevor der
	// TreeTableModelAdapter sie liest.
	private void fire(int type, TreeModelEvent e)
	{
		Object[] copy = listeners.toArray();
		for (int i = 0; i < copy.length; i++)
		{
			TreeModelListener l = (TreeModelListener) copy[i];
			switch (type)
			{
				case NODES_CHANGED:
					l.treeNodesChanged(e);
					break;
				case NODES_INSERTED:
					l.treeNodesInserted(e);
					break;
				case NODES_REMOVED:
					l.treeNodesRemoved(e);
					break;
				default:
					l.treeStructureChanged(e);
			}
		}
	}
}
