/*
 * Renders each tree node as a Binding with the icon the binding supplies, labelled with its name
 * for a Mapping or MetaMapping and with its id for any other binding. The binding that the editor
 * tool marks as an error is drawn in red.
 */
package de.quasavik.core.map.editor;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.model.MetaMapping;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Der Renderer für die Baumelemente des Mappingeditors 
 */
public class MappingTreeCellRenderer extends DefaultTreeCellRenderer {

	private MappingEditorTool	mappingEditorTool;

	public MappingTreeCellRenderer(MappingEditorTool mappingEditorTool) {
		this.mappingEditorTool = mappingEditorTool;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// Every node in the tree must be a Binding; any other value raises a ClassCastException.
		Binding mappingElement = (Binding) value;
		Icon icon = mappingElement.getIcon();
		String text;
		if (mappingElement instanceof Mapping)
			text = ((Mapping) mappingElement).getName();
		else if (mappingElement instanceof MetaMapping)
			text = ((MetaMapping) mappingElement).getName();
		else
			text = mappingElement.getId();
		
		// When the binding has no icon, the default leaf or folder icon set by the super call is
		// kept.
		if (icon != null) {
			setIcon(icon);
		}
		setText(text);

		// Compared by identity, so only that exact binding object turns red; all other rows keep
		// the foreground set by the super call.
		if (mappingEditorTool.getMarkErrorBinding() != null && mappingEditorTool.getMarkErrorBinding() == mappingElement) {
			setForeground(Color.red);
		}

		return this;
	}

}
