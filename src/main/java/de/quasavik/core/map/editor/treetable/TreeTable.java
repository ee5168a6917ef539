/*
 * Shows a tree as the first column of a table: one JTree, held by an inner renderer, draws every
 * cell whose column class is TreeTableModel, shifted so each table row shows the matching tree
 * row. setModel wraps the TreeTableModel in a TreeTableModelAdapter bound to that tree, and the
 * table shares the tree's selection. Mouse events in the tree column are forwarded to the JTree
 * with adjusted coordinates. Key bindings are filtered, and AltGr keystrokes get InputMap entries
 * so they pass the filter.
 */
package de.quasavik.core.map.editor.treetable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * <p>
 * Darstellung eines Baumes in tabellarischer Form. 
 * </p>
 */

public class TreeTable
	extends JTable 
	implements MouseListener
{

	/**
	 * One instance renders every tree-column cell: getTableCellRendererComponent records row,
	 * focus and height, then paint draws the whole tree offset to that row. The component is its
	 * own layout manager so it can place the tree one table row below its top.
	 */
	private class TreeTableCellRenderer
		extends JComponent 
		implements TableCellRenderer, LayoutManager 
	{

		/**
		 * SerialVersion
		 */
		private static final long serialVersionUID = 4420510748504659591L;

		/**
		 * Table row being rendered; paint uses it to compute the vertical offset.
		 */
		protected int visibleRow;

		protected boolean hasFocus;

		private TreeTable treeTable;

		private JTree tree;

		/**
		 * Height of the last rendered table row; the tree is laid out this far below the top, and
		 * the focus border uses it.
		 */
		private int rowHeight;

		public TreeTableCellRenderer(TreeTable treeTable)
		{
			this.treeTable = treeTable;
			this.tree = new JTree();
			this.tree.setShowsRootHandles(true);
			this.rowHeight = treeTable.getRowHeight();
			setOpaque(false);
			setLayout(this);
			add(this.tree);
		}

		public TreeTableCellRenderer(TreeTable treeTable, TreeModel model)
		{
			this(treeTable);
			setModel(model);
		}

		public void setModel(TreeModel model)
		{
			tree.setModel(model);
		}

		public JTree getTree()
		{
			return tree;
		}

		
		/**
		 * Ignores the given y and height and makes the component tall enough for every row at tree
		 * row height plus one table row, so the translated paint never falls outside it.
		 */
		public void setBounds(int x, int y, int w, int h)
		{
			super.setBounds(x, 0, w, (treeTable.getModel().getRowCount() * this.tree.getRowHeight()) + rowHeight);
		}

		
		public void paint(Graphics g)
		{
			// Example: table row height 16, so tree row height 32, and visibleRow 2 give deltaY =
			// 64 + 32 - 8 = 88. Tree row 2 lies at 64..96 in the tree, which sits at y 16, so
			// 80..112 here; after the shift that is -8..24, centring the tree row on the 16-pixel
			// cell.
			int deltaY = this.visibleRow * this.tree.getRowHeight()
					+ this.tree.getRowHeight()
					- treeTable.getRowHeight() / 2;
			g.translate(0, -deltaY);
			super.paint(g);
			g.translate(0, deltaY);

			if (this.hasFocus)
			{
				// Painted after translating back, so the border covers the cell itself, minus the
				// intercell spacing.
				focusBorder.paintBorder(this.tree, g, 0, 0, getWidth(),
						this.rowHeight - treeTable.getIntercellSpacing().height);
			}
		}

		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean isFocused, int row, int column)
		{
			this.visibleRow = row;
			this.hasFocus = isFocused;
			this.rowHeight = table.getRowHeight(row);
			// Tree rows are twice the table row height; with the offset in paint, each cell shows
			// the vertical middle of its tree row.
			this.tree.setRowHeight(this.rowHeight * 2);

			if (isSelected)
			{
				this.tree.setBackground(table.getSelectionBackground());
			} else
			{
				// The cast means this renderer only works inside a TreeTable.
				this.tree.setBackground(((TreeTable) table).getTreeBackground());
			}

			return this;
		}

		
		public void removeLayoutComponent(Component comp)
		{
		}

		
		public void layoutContainer(Container parent)
		{
			// Tree starts one table row below the top and fills the parent's width and height.
			this.tree.setBounds(0, this.rowHeight, parent.getWidth(), parent.getHeight());
		}

		
		public void addLayoutComponent(String name, Component comp)
		{
		}

		
		public Dimension minimumLayoutSize(Container parent)
		{
			return null;
		}

		
		public Dimension preferredLayoutSize(Container parent)
		{
			return null;
		}
	};

	/**
	 * SerialVersion
	 */
	private static final long serialVersionUID = -5029984201048159947L;

	/**
	 * Looked up once from the look and feel when the class loads and shared by all instances.
	 */
	protected static Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");

	protected TreeTableCellRenderer tableRenderer;

	/**
	 * Null means getTreeBackground falls back to the table background.
	 */
	private Color treeBackground = null;

	/**
	 * Erzeugt einen neuen TreeTable mit einer leeren Tabelle
	 */
	public TreeTable()
	{
		this(new DefaultTreeTableModel());
	}

	/**
	 * Erzeugt einen neuen TreeTable mit dem uebergebenen Model
	 * 
	 * @param treeTableModel
	 */
	public TreeTable(TreeTableModel treeTableModel)
	{
		super();
		// Must exist before setModel below, which dereferences tableRenderer.
		tableRenderer = new TreeTableCellRenderer(this);
		setModel(treeTableModel);
		// The instance initializer calls the table's setSelectionModel with the tree selection
		// model's own list selection model, so the table's row selection is that same object.
		tableRenderer.getTree().setSelectionModel(new DefaultTreeSelectionModel()
		{
			// Tabelle und Baum teilen sich dasselbe ListSelectionModel
			{
				setSelectionModel(listSelectionModel);
			}
		});

		// Only columns reporting TreeTableModel as their class use the tree renderer.
		setDefaultRenderer(TreeTableModel.class, tableRenderer);
		addMouseListener(this);
		initAltGrKeyStrokes();
	}

	/**
	 * Setzt das uebergebene Model
	 * 
	 * @param treeTableModel
	 */
	public void setModel(TreeTableModel treeTableModel)
	{
		tableRenderer.setModel(treeTableModel);
		// Calls JTable's setModel(TableModel); the adapter gets the tree, so the table's rows
		// follow the tree's visible rows.
		setModel(new TreeTableModelAdapter(treeTableModel, tableRenderer.getTree()));
	}

	/**
	 * Setzt den uebergebenen Tree Renderer
	 * 
	 * @param renderer
	 */
	public void setTreeCellRenderer(TreeCellRenderer renderer)
	{
		tableRenderer.getTree().setCellRenderer(renderer);
	}

	/**
	 * Liefert die aktuell eingestellte Hintergrundfarbe zurueck
	 * 
	 * @return Color
	 */
	public Color getTreeBackground()
	{
		Color result;
		if (treeBackground == null)
			result = getBackground();
		else
			result = treeBackground;
		return result;
	}

	/**
	 * Setzt die uebergebene Farbe als Hintergrundfarbe
	 * 
	 * @param treeBackground
	 */
	public void setTreeBackground(Color treeBackground)
	{
		this.treeBackground = treeBackground;
	}

	/**
	 * Liefert den aktuellen JTree des TreeTable
	 * 
	 * @return JTree
	 */
	public JTree getTree()
	{
		// Created on demand if the field is still unset when this is called.
		if (tableRenderer == null)
		{
			tableRenderer = new TreeTableCellRenderer(this);
		}
		return tableRenderer.getTree();
	}

	/**
	 * Expandiert alle Knoten
	 */
	public void expandAll()
	{
		// An empty table gets its root expanded first so the loop has rows to work on.
		if (getRowCount() == 0)
		{
			expandRoot();
		}

		// The bound is re-read each pass, so rows that appear after an expansion are also reached
		// if the row count grows with them.
		for (int i = 0; i < getRowCount(); i++)
		{
			tableRenderer.getTree().expandRow(i);
		}
	}

	/**
	 * Expandiert eine bestimmte Row
	 * 
	 * @param row - Row, die expandiert werden soll
	 */
	public void expandRow(int row)
	{
		tableRenderer.getTree().expandRow(row);
	}

	/**
	 * Collapsiert alle Zeilen
	 */
	public void collapseAll()
	{
		// Runs from the last row upward so collapsing a row does not shift rows still to be
		// visited.
		for (int i = getRowCount() - 1; i >= 0; i--)
		{
			tableRenderer.getTree().collapseRow(i);
		}
	}

	private void expandRoot()
	{
		TreeModel model = tableRenderer.getTree().getModel();
		if (model != null && model.getRoot() != null)
		{
			tableRenderer.getTree().expandPath(new TreePath(model.getRoot()));
		}
	}

	
	/**
	 * Reports no editing row while the tree column is being edited.
	 */
	public int getEditingRow()
	{
		int editingColumn = getEditingColumn();
		return ((editingColumn != -1)
				&& (getColumnClass(editingColumn) == TreeTableModel.class)) ? -1 : editingRow;
	}

	// Leitet Mausereignisse in der Baumspalte an den JTree weiter
	private void translateMouseEventToTree(MouseEvent e)
	{
		int row;
		int column = columnAtPoint(e.getPoint());

		// row is only computed when the point lies in the tree column and must be a valid row.
		if ((getColumnClass(column) == TreeTableModel.class)
				&& (row = rowAtPoint(e.getPoint())) >= 0)
		{
			int dx = 0;
			int dy = 0;

			Rectangle tableCellRect = getCellRect(row, column, false);
			Rectangle treeCellRect = getTree().getRowBounds(row);

			if (tableCellRect != null)
			{
				// dx moves x into the cell's own coordinates; dy moves y from the table cell to
				// the tree row's bounds.
				dx = -tableCellRect.x;
				if (treeCellRect != null)
				{
					dy = ((treeCellRect.y) - tableCellRect.y);
				}
			}
			// The tree receives the event as if clicked directly, so it can toggle expansion or
			// change selection.
			getTree().dispatchEvent(
					new MouseEvent(getTree(), e.getID(), e.getWhen(), e.getModifiers(), e.getX()
							+ dx, e.getY() + dy, e.getClickCount(), e.isPopupTrigger()));
		}
	}

	/**
	 * Implementierung des Mouse Listeners
	 */
	public void mouseClicked(MouseEvent e)
	{
		translateMouseEventToTree(e);
	}

	/**
	 * Implementierung des Mouse Listeners
	 */
	public void mouseEntered(MouseEvent e)
	{
		/* EMPTY */
	}

	/**
	 * Implementierung des Mouse Listeners
	 */
	public void mouseExited(MouseEvent e)
	{
		/* EMPTY */
	}

	/**
	 * Implementierung des Mouse Listeners
	 */
	public void mousePressed(MouseEvent e)
	{
		translateMouseEventToTree(e);
	}

	/**
	 * Implementierung des Mouse Listeners
	 */
	public void mouseReleased(MouseEvent e)
	{
		translateMouseEventToTree(e);
	}

	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		// Keystrokes with an InputMap entry always go to the superclass; others are dropped when
		// isInvalidKeyEvent returns true.
		if (getInputMap(condition).get(ks) == null)
		{
			if (isInvalidKeyEvent(e))
			{
				return false;
			} else
			{
				return super.processKeyBinding(ks, e, condition, pressed);
			}
		} else
		{
			return super.processKeyBinding(ks, e, condition, pressed);
		}
	}

	/*
	 * Liefert true fuer KeyEvents ohne Eintrag in der InputMap, die keine
	 * Key-Binding-Verarbeitung ausloesen sollen
	 */
	protected boolean isInvalidKeyEvent(KeyEvent e)
	{
		// KeyEvents mit AltGr (Strg+Alt ohne Tastencode) werden normal
		// verarbeitet
		if (e.isAltDown() && e.isControlDown() && e.getKeyCode() == KeyEvent.VK_UNDEFINED)
		{
			// Ctrl+Alt with an undefined key code is how AltGr characters arrive, so these are let
			// through.
			return false;
		}

		// alle KeyEvents, die Alt, Control oder Meta beinhalten, sollen keine
		// KeyBindings ausloesen
		if (e.isAltDown() || e.isControlDown() || e.isMetaDown())
		{
			// Any other Alt, Control or Meta combination triggers no binding.
			return true;
		}

		// alle KeyEvents der Funktionstasten F1 bis F12 sollen keine KeyBindings
		// ausloesen
		switch (e.getKeyCode())
		{
			case KeyEvent.VK_F1:
			case KeyEvent.VK_F2:
			case KeyEvent.VK_F3:
			case KeyEvent.VK_F4:
			case KeyEvent.VK_F5:
			case KeyEvent.VK_F6:
			case KeyEvent.VK_F7:
			case KeyEvent.VK_F8:
			case KeyEvent.VK_F9:
			case KeyEvent.VK_F10:
			case KeyEvent.VK_F11:
			case KeyEvent.VK_F12:
				return true;
		}

		return false;
	}

	/*
	 * Traegt die AltGr-Tastenkombinationen der deutschen Tastatur
	 * in die InputMap ein
	 */
	protected void initAltGrKeyStrokes()
	{
		// Each stroke is Ctrl+Alt with a key that produces a character under AltGr on a German
		// layout.
		Vector altGrKeyStrokes = new Vector();
		KeyStroke keyStrokeToAdd = KeyStroke.getKeyStroke("control alt Q");
		altGrKeyStrokes.add(keyStrokeToAdd);
		keyStrokeToAdd = KeyStroke.getKeyStroke("control alt E");
		altGrKeyStrokes.add(keyStrokeToAdd);
		keyStrokeToAdd = KeyStroke.getKeyStroke(KeyEvent.VK_LESS, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
		altGrKeyStrokes.add(keyStrokeToAdd);
		keyStrokeToAdd = KeyStroke.getKeyStroke("control alt 7");
		altGrKeyStrokes.add(keyStrokeToAdd);
		keyStrokeToAdd = KeyStroke.getKeyStroke("control alt 8");
		altGrKeyStrokes.add(keyStrokeToAdd);
		keyStrokeToAdd = KeyStroke.getKeyStroke("control alt 9");
		altGrKeyStrokes.add(keyStrokeToAdd);
		keyStrokeToAdd = KeyStroke.getKeyStroke("control alt 0");
		altGrKeyStrokes.add(keyStrokeToAdd);
		keyStrokeToAdd = KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
		altGrKeyStrokes.add(keyStrokeToAdd);

		// Mapping to an empty action key gives each stroke an entry, so processKeyBinding skips
		// the modifier filter for them.
		InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		for (Iterator it = altGrKeyStrokes.iterator(); it.hasNext();)
		{
			im.put((KeyStroke) it.next(), "");
		}
	}

	/**
	 * Placeholder model with a null root and a single tree column; each cell's value is the node
	 * itself, and nothing can be edited.
	 */
	private static class DefaultTreeTableModel
		extends DefaultTreeModel
		implements TreeTableModel
	{
		/**
		 * SerialVersion
		 */
		private static final long serialVersionUID = -9116870341824229114L;

		public DefaultTreeTableModel()
		{
			super(null);
		}

		
		public int getColumnCount()
		{
			return 1;
		}

		
		public String getColumnName(int column)
		{
			return "Tree";
		}

		
		public Object getValueAt(Object node, int column)
		{
			return node;
		}

		
		public Class getColumnClass(int column)
		{
			return TreeTableModel.class;
		}

		
		public boolean isCellEditable(Object node, int column)
		{
			return false;
		}

		
		/**
		 * Ignores the value because no cell is editable.
		 */
		public void setValueAt(Object aValue, Object node, int column)
		{
		}
	}
}
