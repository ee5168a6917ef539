package de.quasavik.core.map.editor;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.model.BindingHelper;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Der Renderer für Tabellenzellen die den Bindingnamen enthalten
 * 
 */
public class BindingFeldCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The super call applies selection colors and focus; the text is replaced below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		Binding binding = (Binding) value;
		if (binding != null) {
			String name = binding.getPrettyName();
			setText(name);
			
			// The tooltip is shown only for paths longer than two elements, and the root element
			// is left out of it.
			if(binding.getParent() != null && binding.getPathLength() > 2) {
				// Zeigt den Pfad ohne Wurzel in einem Tooltip an, wenn der Pfad länger als zwei Elemente ist
				String pathWithoutRoot = BindingHelper.getSubPathString(binding, 1, true);
				setToolTipText(pathWithoutRoot);				
			}
			else {
				// The renderer component is reused for every cell, so the tooltip has to be
				// cleared explicitly.
				setToolTipText(null);				
			}
		}
			
		return this;
	}
	
}
