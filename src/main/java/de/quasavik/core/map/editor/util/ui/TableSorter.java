package de.quasavik.core.map.editor.util.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Sortierende Sicht auf ein anderes TableModel. Ein Klick auf einen Spaltenkopf sortiert nach
 * dieser Spalte aufsteigend, ein weiterer Klick kehrt die Reihenfolge um. Das darunterliegende
 * Model bleibt unveraendert; modelIndex bildet eine Zeile der Sicht auf dessen Zeile ab.
 */
public class TableSorter extends AbstractTableModel {

	private TableModel tableModel;

	private Map columnComparators = new HashMap();

	private int sortColumn = -1;

	private boolean ascending = true;

	// Zeile der Sicht -> Zeile des Models; null, solange neu zu sortieren ist
	private int[] viewToModel;

	private JTableHeader tableHeader;

	private MouseAdapter headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			int viewColumn = tableHeader.columnAtPoint(e.getPoint());
			if (viewColumn < 0) {
				return;
			}
			int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
			ascending = (column == sortColumn) ? !ascending : true;
			sortColumn = column;
			viewToModel = null;
			fireTableDataChanged();
			tableHeader.repaint();
		}
	};

	public TableSorter(TableModel tableModel) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				viewToModel = null;
				if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
					sortColumn = -1;
					fireTableStructureChanged();
				} else if (sortColumn == -1) {
					// unsortiert: Zeilen der Sicht sind die des Models
					fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
				} else {
					fireTableDataChanged();
				}
			}
		});
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	public void setColumnComparator(Class columnClass, Comparator comparator) {
		columnComparators.put(columnClass, comparator);
		viewToModel = null;
	}

	/**
	 * Meldet den Sortierer am Spaltenkopf an und zeigt dort die Sortierrichtung.
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		this.tableHeader = tableHeader;
		final TableCellRenderer renderer = tableHeader.getDefaultRenderer();
		tableHeader.setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (c instanceof JLabel) {
					boolean sorted = table != null && table.convertColumnIndexToModel(column) == sortColumn;
					((JLabel) c).setIcon(sorted ? UIManager.getIcon(ascending ? "Table.ascendingSortIcon" : "Table.descendingSortIcon") : null);
					((JLabel) c).setHorizontalTextPosition(JLabel.LEFT);
				}
				return c;
			}
		});
		tableHeader.addMouseListener(headerListener);
	}

	/**
	 * Liefert zur Zeile der Sicht die Zeile des darunterliegenden Models
	 */
	public int modelIndex(int viewRow) {
		if (sortColumn == -1) {
			return viewRow;
		}
		if (viewToModel == null) {
			sort();
		}
		return viewToModel[viewRow];
	}

	private void sort() {
		Integer[] rows = new Integer[tableModel.getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = Integer.valueOf(i);
		}
		final Comparator comparator = (Comparator) columnComparators.get(tableModel.getColumnClass(sortColumn));
		Arrays.sort(rows, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object v1 = tableModel.getValueAt(((Integer) o1).intValue(), sortColumn);
				Object v2 = tableModel.getValueAt(((Integer) o2).intValue(), sortColumn);
				int result;
				// leere Werte zuerst
				if (v1 == null || v2 == null) {
					result = (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
				} else if (comparator != null) {
					result = comparator.compare(v1, v2);
				} else if (v1 instanceof Comparable) {
					result = ((Comparable) v1).compareTo(v2);
				} else {
					result = v1.toString().compareTo(v2.toString());
				}
				return ascending ? result : -result;
			}
		});
		viewToModel = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			viewToModel[i] = rows[i].intValue();
		}
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}
}
