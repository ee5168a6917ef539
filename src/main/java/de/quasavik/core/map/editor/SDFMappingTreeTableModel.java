/*
 * Table model over the Binding nodes of a mapping that decides, column by column, which kinds of
 * binding show and edit which value. getValueAt returns null wherever a binding kind lacks the
 * property. setValueAt turns empty strings into null and compares the old and new value with
 * isEqual. Only on a change does it call the binding's setter, mark the editor dirty and post a
 * MappingTableSetValueUndoableEdit naming the setter, its parameter type and both values. Position
 * and quantity changes also notify editor.positionOrQuantityHasChanged. Help-feature positions can
 * be edited only while the mapping's help-feature setting is not the default value.
 */
package de.quasavik.core.map.editor;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.model.HelpFeatureBinding;

import javax.swing.undo.UndoableEditSupport;

public class SDFMappingTreeTableModel extends MappingTreeTableModel {

	public SDFMappingTreeTableModel(SDFMappingEditorTool editor, Mapping mapping, UndoableEditSupport undoableEditSupport) {
		super(editor, mapping, undoableEditSupport);
	}

	/**
	 * Row header and element are never editable; custom name applies to field groups and fields,
	 * quantity to field groups, and default value to fields.
	 */
	public boolean isCellEditable(Object node, int column) {
		Binding binding = (Binding) node;
		switch (column) {
			case COL_ROW_HEADER:
				return false;
			case COL_ELEMENT:
				return false;
			case COL_CUSTOM_NAME:
				return binding instanceof FieldGroupBinding || binding instanceof FieldBinding;
			case COL_POSITION:
				// A HelpFeatureBinding is tested before FieldBinding, so its position cell depends
				// only on the mapping's help-feature setting.
				if (binding instanceof HelpFeatureBinding) {
					return !((Mapping) root).getHelpFeatureConfig().isDefaultValue();
				} else {
					if (binding instanceof FieldBinding) {
						return true;
					} else {
						return false;
					}
				}
			case COL_QUANTITY:
				return binding instanceof FieldGroupBinding;
			case COL_DEFAULT_VALUE:
				return binding instanceof FieldBinding;
			default:
				throw new IllegalArgumentException("column=" + column);
		}
	}

	public Object getValueAt(Object node, int column) {
		Binding binding = (Binding) node;
		switch (column) {
			case COL_ROW_HEADER:
				// Both columns return the binding itself, which RowHeaderTableCellRenderer casts
				// back to Binding.
				return binding;
			case COL_ELEMENT:
				return binding;
			case COL_CUSTOM_NAME:
				String customName;
				if (binding instanceof FieldBinding) {
					customName = ((FieldBinding) binding).getCustomName();
				} else if (binding instanceof FieldGroupBinding) {
					customName = ((FieldGroupBinding) binding).getCustomName();
				} else {
					customName = null;
				}
				return customName;
			case COL_POSITION:
				Integer position;
				if (binding instanceof FieldBinding) {
					position = ((FieldBinding) binding).getPosition();
				} else {
					position = null;
				}
				return position;
			case COL_QUANTITY:
				Integer size;
				if (binding instanceof FieldGroupBinding) {
					size = ((FieldGroupBinding) binding).getSize();
				} else {
					size = null;
				}
				return size;
			case COL_DEFAULT_VALUE:
				String defaultValue;
				if (binding instanceof FieldBinding) {
					defaultValue = ((FieldBinding) binding).getDefaultValue();
				} else {
					defaultValue = null;
				}
				return defaultValue;
			default:
				throw new IllegalArgumentException("column=" + column);
		}
	}

	public void setValueAt(Object aValue, Object node, int column) {
		// An empty string counts as cleared, so emptying a cell stores null rather than empty
		// text.
		if (aValue != null && aValue instanceof String && ((String) aValue).length() == 0) {
			aValue = null;
		}

		Binding binding = (Binding) node;
		switch (column) {
			case COL_CUSTOM_NAME:
				if (binding instanceof FieldBinding) {
					FieldBinding fieldBinding = (FieldBinding) binding;
					String customNameOld = fieldBinding.getCustomName();
					String customNameNew = (String) aValue;
					// When the value is unchanged, nothing is set, the dirty flag stays as it is
					// and no undo edit is posted.
					if (!isEqual(customNameOld, customNameNew)) {
						fieldBinding.setCustomName(customNameNew);
						editor.setDirtyFlag(true);
						if (undoableEditSupport != null) {
							undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldBinding, "setCustomName", String.class, customNameOld, customNameNew,
									editor));
						}
					}
				} else {
					if (binding instanceof FieldGroupBinding) {
						FieldGroupBinding fieldGroupBinding = (FieldGroupBinding) binding;
						String customNameOld = fieldGroupBinding.getCustomName();
						String customNameNew = (String) aValue;
						if (!isEqual(customNameOld, customNameNew)) {
							fieldGroupBinding.setCustomName(customNameNew);
							editor.setDirtyFlag(true);
							if (undoableEditSupport != null) {
								undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldGroupBinding, "setCustomName", String.class, customNameOld, customNameNew,
										editor));
							}
						}
					}
				}
				break;
			case COL_POSITION:
				if (binding instanceof FieldBinding) {
					// Repeats the isCellEditable rule, so a help-feature position is not written
					// while the help-feature setting is the default.
					if (!(binding instanceof HelpFeatureBinding) || !((Mapping) root).getHelpFeatureConfig().isDefaultValue()) {
						FieldBinding fieldBinding = (FieldBinding) binding;
						Integer positionOld = fieldBinding.getPosition();
						// The cell value must be an Integer or null here, or the cast throws
						// ClassCastException.
						Integer positionNew = (Integer) aValue;
						if (!isEqual(positionOld, positionNew)) {
							fieldBinding.setPosition(positionNew);
							editor.setDirtyFlag(true);
							if (undoableEditSupport != null) {
								undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldBinding, "setPosition", Integer.class, positionOld, positionNew,
										editor, true));
							}
							// Called after the undo edit is posted, so the editor reacts to the
							// position as already stored.
							editor.positionOrQuantityHasChanged(binding);
						}
					}
				}
				break;
			case COL_QUANTITY:
				if (binding instanceof FieldGroupBinding) {
					FieldGroupBinding fieldGroupBinding = (FieldGroupBinding) binding;
					Integer sizeOld = fieldGroupBinding.getSize();
					// Same contract as the position column: Integer or null, and changes notify
					// the editor.
					Integer sizeNew = (Integer) aValue;
					if (!isEqual(sizeOld, sizeNew)) {
						fieldGroupBinding.setSize(sizeNew);
						editor.setDirtyFlag(true);
						if (undoableEditSupport != null) {
							undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldGroupBinding, "setSize", Integer.class, sizeOld, sizeNew, editor, true));
						}
						editor.positionOrQuantityHasChanged(binding);
					}
				}
				break;
			case COL_DEFAULT_VALUE:
				if (binding instanceof FieldBinding) {
					FieldBinding fieldBinding = (FieldBinding) binding;
					String defaultValueOld = fieldBinding.getDefaultValue();
					String defaultValueNew = (String) aValue;
					if (!isEqual(defaultValueOld, defaultValueNew)) {
						fieldBinding.setDefaultValue(defaultValueNew);
						editor.setDirtyFlag(true);
						if (undoableEditSupport != null) {
							undoableEditSupport.postEdit(new MappingTableSetValueUndoableEdit(fieldBinding, "setDefaultValue", String.class, defaultValueOld, defaultValueNew,
									editor));
						}
					}
				}
				break;
			default:
				// Unknown columns throw here; so do the row header and element columns, because
				// setValueAt handles neither of them.
				throw new IllegalArgumentException("column=" + column);
		}
	}

}
