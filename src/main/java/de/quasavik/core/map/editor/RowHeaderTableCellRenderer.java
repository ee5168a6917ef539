/*
 * Renders a table row header for a Binding and marks it with its mapping problems.
 * getTableCellRendererComponent collects every MappingProblem whose binding is the very same
 * object as the row's value, joins their descriptions into an HTML tooltip and keeps the smallest
 * problem type. paint then draws the control background, a gradient arc for field-set bindings,
 * and the icon for that type. One component serves every row, so binding and problemType hold only
 * the row last prepared, and paint depends on the renderer call having run first.
 */
package de.quasavik.core.map.editor;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.MappingProblem;

import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RowHeaderTableCellRenderer extends JComponent implements TableCellRenderer {

	/**
	 * Shared by all rows and replaced through setProblems; while null, no row gets a tooltip or
	 * icon.
	 */
	private MappingProblem[] problems = null;

	private Binding binding = null;

	/**
	 * -1 marks that no problem matched the current row.
	 */
	private int problemType = -1;

	public void setProblems(MappingProblem[] problems) {
		this.problems = problems;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		binding = (Binding) value;
		// Reset for each row because the component is reused; without it a row with no problems
		// would keep the previous row's icon.
		problemType = -1;
		StringBuffer toolTipText = new StringBuffer();
		if (problems != null) {
			for (int i = 0; i < problems.length; i++) {
				MappingProblem problem = problems[i];
				// Identity comparison, so a problem matches only the exact Binding instance shown
				// in this row.
				if (problem.getBinding() == binding) {
					if (toolTipText.length() > 0) {
						toolTipText.append("<br>");
					}
					toolTipText.append(problem.getDescription());
					// The smallest type value wins, e.g. matching problems of type 3 and then 1
					// leave problemType at 1.
					if (problemType == -1) {
						problemType = problem.getType();
					} else {
						if (problem.getType() < problemType) {
							problemType = problem.getType();
						}
					}
				}
			}
		}
		if (toolTipText.length() > 0) {
			// Descriptions are joined by <br> and wrapped in html so the tooltip shows one problem
			// per line.
			setToolTipText("<html>" + toolTipText.toString() + "</html>");
		} else {
			// Null removes the tooltip for rows without problems.
			setToolTipText(null);
		}

		return this;
	}

	public void paint(Graphics g) {
		g.setColor(SystemColor.control);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Sonderlogik: Radarback bei FieldSets
		if (binding instanceof FieldSetBinding) {
			GradientPaint paint = new GradientPaint(0, 0, SystemColor.controlDkShadow, 9, 9, SystemColor.control, false);
			((Graphics2D) g).setPaint(paint);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The oval is twice the component's size and starts at the origin, so only its
			// upper-left arc falls inside the bounds.
			g.drawOval(0, 0, getWidth() * 2, getHeight() * 2);
		}

		// Mappingproblem einzeichnen
		switch (problemType) {
			case MappingProblem.FATAL:
				IconFactory.getIcon("fatal.gif").paintIcon(this, g, 0, 1);
				break;
			case MappingProblem.ERROR:
				IconFactory.getIcon("error.gif").paintIcon(this, g, 0, 1);
				break;
			case MappingProblem.WARNING:
				IconFactory.getIcon("warning.gif").paintIcon(this, g, 0, 1);
				break;
			case MappingProblem.INFO:
				IconFactory.getIcon("info.gif").paintIcon(this, g, 0, 1);
				break;
		}
	}

}
