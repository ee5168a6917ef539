/*
 * Tree table model in which every node is a Binding and the column decides which property is shown
 * or edited. Field bindings expose custom name, position and default value. Field group bindings
 * expose custom name and size, which is shown in the quantity column. setValueAt writes straight
 * to the binding and marks the editor dirty. When an UndoableEditSupport was given, it also posts
 * an edit naming the setter, the value type and the old and new values.
 */
package de.quasavik.core.map.editor;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.model.MetaMapping;

import javax.swing.undo.UndoableEditSupport;

public class MetaMappingTreeTableModel extends MappingTreeTableModel {
	
	
	public MetaMappingTreeTableModel(MetaMappingEditorTool editor, MetaMapping mapping, UndoableEditSupport undoableEditSupport) {
		super(editor, mapping, undoableEditSupport);
	}
	
	
	/**
	 * Editability depends on the row's binding type. A FieldBinding row allows name, position and
	 * default value; a FieldGroupBinding row allows name and quantity. Any unknown column index
	 * throws.
	 */
	public boolean isCellEditable(Object node, int column) {
		Binding binding = (Binding)node;
		switch (column) {
		case COL_ROW_HEADER: return false;
		case COL_ELEMENT: return false;
		case COL_CUSTOM_NAME: return (binding instanceof FieldGroupBinding || binding instanceof FieldBinding);
		case COL_POSITION: return (binding instanceof FieldBinding);
		case COL_QUANTITY: return (binding instanceof FieldGroupBinding);
		case COL_DEFAULT_VALUE: return (binding instanceof FieldBinding);
		default: throw new IllegalArgumentException("column=" + column);
		}
	}
	
	public Object getValueAt(Object node, int column) {
		Binding binding = (Binding)node;
		switch (column) {
		// Both leading columns hand back the binding object itself rather than a text.
		case COL_ROW_HEADER: return binding;
		case COL_ELEMENT: return binding;
		case COL_CUSTOM_NAME: {
			String customName;
			if (binding instanceof FieldBinding) {
				customName = ((FieldBinding)binding).getCustomName();
			}
			else if (binding instanceof FieldGroupBinding) {
				customName = ((FieldGroupBinding)binding).getCustomName();
			}
			else {
				// Bindings that are neither field nor group yield null, so these cells carry no
				// value.
				customName = null;
			}
			return customName;
		}
		case COL_POSITION: {
			Integer position;
			if (binding instanceof FieldBinding) {
				position = ((FieldBinding)binding).getPosition();
			}
			else {
				position = null;
			}
			return position;
		}
		case COL_QUANTITY: {
			Integer size = null;
			if (binding instanceof FieldGroupBinding) {
				size = ((FieldGroupBinding)binding).getSize();
			}
			return size; 
		}
		case COL_DEFAULT_VALUE: {
			String defaultValue;
			if (binding instanceof FieldBinding) {
				defaultValue = ((FieldBinding)binding).getDefaultValue();
			}
			else {
				defaultValue = null;
			}
			return defaultValue;
		}
		default: throw new IllegalArgumentException("column=" + column);
		}
	}
	
	public void setValueAt(Object aValue, Object node, int column) {
		// An empty string becomes null, so clearing a cell removes the value instead of storing an
		// empty string. For example, clearing a default value of "0" stores null.
		if (aValue != null && aValue instanceof String && ((String)aValue).length() == 0) {
			aValue = null;
		}
		// Position and quantity values are cast to Integer, so the cell editors for those columns
		// must deliver an Integer or null.
		Binding binding = (Binding)node;
		switch (column) {
		case COL_CUSTOM_NAME: {	// CustomName
			if (binding instanceof FieldBinding) {
				FieldBinding fieldBinding = (FieldBinding)binding;
				String customNameOld = fieldBinding.getCustomName();
				String customNameNew = (String)aValue;
				
				// Comparing via isEqual first means that committing an unchanged value neither
				// sets the dirty flag nor adds an undo step.
				if (!isEqual(customNameOld, customNameNew)) {
					fieldBinding.setCustomName(customNameNew);
					editor.setDirtyFlag(true);
					if (undoableEditSupport != null) {
						undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldBinding, "setCustomName", String.class, customNameOld, customNameNew, editor));
					}
				}
			}
			else if (binding instanceof FieldGroupBinding) {
				FieldGroupBinding fieldGroupBinding = (FieldGroupBinding)binding;
				String customNameOld = fieldGroupBinding.getCustomName();
				String customNameNew = (String)aValue;
				
				if (!isEqual(customNameOld, customNameNew)) {
					fieldGroupBinding.setCustomName(customNameNew);
					editor.setDirtyFlag(true);
					if (undoableEditSupport != null) {
						undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldGroupBinding, "setCustomName", String.class, customNameOld, customNameNew, editor));
					}
				}
			}
			break;			
		}
		case COL_POSITION: { //	Position
			// A position entered on a row that is not a FieldBinding is ignored without error; the
			// other columns behave the same way.
			if (binding instanceof FieldBinding) {
				FieldBinding fieldBinding = (FieldBinding)binding;
				Integer positionOld = fieldBinding.getPosition();
				Integer positionNew = (Integer)aValue;
				
				if (!isEqual(positionOld, positionNew)) {
					fieldBinding.setPosition(positionNew);
					editor.setDirtyFlag(true);
					if (undoableEditSupport != null) {
						// Unlike name and default value edits, position and size edits pass an
						// extra true to the undo edit.
						undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldBinding, "setPosition", Integer.class, positionOld, positionNew, editor, true));
					}
					// The editor is notified only when the position actually changed, and only
					// after the undo edit has been posted.
					editor.positionOrQuantityHasChanged(binding);
				}
			}
			break;			
		}
		case COL_QUANTITY: { //	Size
			if (binding instanceof FieldGroupBinding) {
				FieldGroupBinding fieldGroupBinding = (FieldGroupBinding)binding;
				Integer sizeOld = fieldGroupBinding.getSize();
				Integer sizeNew = (Integer)aValue;
				
				if (!isEqual(sizeOld, sizeNew)) {
					fieldGroupBinding.setSize(sizeNew);
					editor.setDirtyFlag(true);
					if (undoableEditSupport != null) {
						undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldGroupBinding, "setSize", Integer.class, sizeOld, sizeNew, editor, true));
					}
					// A size change triggers the same notification as a position change.
					editor.positionOrQuantityHasChanged(binding);
				}
			}
			break;			
		}
		case COL_DEFAULT_VALUE: {	// DefaultValue
			if (binding instanceof FieldBinding) {
				FieldBinding fieldBinding = (FieldBinding)binding;
				String defaultValueOld = fieldBinding.getDefaultValue();
				String defaultValueNew = (String)aValue;
				
				if (!isEqual(defaultValueOld, defaultValueNew)) {
					fieldBinding.setDefaultValue(defaultValueNew);
					editor.setDirtyFlag(true);
					if (undoableEditSupport != null) {
						undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldBinding, "setDefaultValue", String.class, defaultValueOld, defaultValueNew, editor));
					}
				}
			}
			break;			
		}
		
		// The row header and element columns have no case here and throw, in line with
		// isCellEditable returning false for them.
		default: throw new IllegalArgumentException("column=" + column);
		}
		
	}


}
