package de.quasavik.core.map.editor;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.MappingProblem;
import de.statspez.pleditor.generator.runtime.ValueConversionException;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * Table model listing MappingProblem entries in three columns: a severity icon, the affected
 * binding and a description. setProblems replaces the whole array and fires a full data change.
 */
public class ProblemTableModel extends AbstractTableModel {
	
	private MappingProblem[] problems;

	/**
	 * @param problems The problems to set.
	 */
	public void setProblems(MappingProblem[] problems) {
		// The array itself is kept, not copied. null is allowed and yields zero rows.
		this.problems = problems;
		fireTableDataChanged();
	}
	
	public int getColumnCount() {
		return 3;
	}

	public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0: return Icon.class;
			case 1: return Binding.class;
			case 2: return String.class;
			default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
		}
	}
	
	public String getColumnName(int column) {
		switch (column) {
			case 0: return " ";
			case 1: return "Feld";
			case 2: return "Beschreibung";
			default: throw new IllegalArgumentException("column=" + column);
		}
	}
	
	public int getRowCount() {
		return problems != null ? problems.length : 0;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		MappingProblem problem = problems[rowIndex];
		switch (columnIndex) {
			case 0: {
				// Each known severity maps to its icon file; an unknown type gets no icon.
				switch (problem.getType()) {
					case MappingProblem.FATAL: return IconFactory.getIcon("fatal.gif");
					case MappingProblem.ERROR: return IconFactory.getIcon("error.gif");
					case MappingProblem.WARNING: return IconFactory.getIcon("warning.gif");
					case MappingProblem.INFO: return IconFactory.getIcon("info.gif");
					default: return null;
				}
			}
			case 1: return problem.getBinding();
			case 2: {
				// A ValueConversionException adds only its message in parentheses. Any other
				// reason adds its toString, which normally includes the class name.
				if (problem.getReason() != null) {
					if (problem.getReason() instanceof ValueConversionException) {
						return problem.getDescription() + " (" + problem.getReason().getMessage() + ")";
					}
					else {
						return problem.getDescription() + " (" + problem.getReason() + ")";
					}
				}
				else {
					return problem.getDescription();
				}
			}
			default: throw new IllegalArgumentException("column=" + columnIndex);
		}
	}
	
	public MappingProblem getProblemAt(int index) {
		// index is a model row index; only the array bounds check guards it.
		return problems[index];
	}

}
