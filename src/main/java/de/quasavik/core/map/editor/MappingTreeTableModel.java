/*
 * Base tree-table model for the mapping editor that fixes six columns and takes the tree shape
 * from BindingGroup children, where bindings that are not groups are leaves. Subclasses supply
 * cell values and editing, using the shared undo support and the editor reference, and the isEqual
 * helpers let them detect changes in which null and an empty string count as the same.
 */
package de.quasavik.core.map.editor;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.BindingGroup;
import de.quasavik.core.map.editor.treetable.AbstractTreeTableModel;
import de.quasavik.core.map.editor.treetable.TreeTableModel;

import javax.swing.undo.UndoableEditSupport;

/**
 * Das TreeTableModel des MappingEditors
 * 
 */
public abstract class MappingTreeTableModel extends AbstractTreeTableModel {

    /**
     * Column indices; the switches below and the count of 6 in getColumnCount must stay in step
     * with them.
     */
    protected static final int COL_ROW_HEADER = 0;	
    protected static final int COL_ELEMENT = 1;
    protected static final int COL_CUSTOM_NAME = 2;
    protected static final int COL_POSITION = 3;
    protected static final int COL_QUANTITY = 4;
    protected static final int COL_DEFAULT_VALUE = 5;

    protected UndoableEditSupport undoableEditSupport;

    protected MappingEditorTool editor;

    public MappingTreeTableModel(MappingEditorTool editor, BindingGroup mapping, UndoableEditSupport undoableEditSupport) {
    	super(mapping);
    	this.editor = editor;
        this.undoableEditSupport = undoableEditSupport;
    }
	
	public int getColumnCount() {
		return 6;
	}

    public String getColumnName(int column) {
        switch(column) {
        	case COL_ROW_HEADER : 		return " ";
        	case COL_ELEMENT :          return "Name";
            case COL_CUSTOM_NAME:		return "Benutzerspez. Name";
            case COL_POSITION :         return "Position";
            case COL_QUANTITY :         return "Anzahl";
            case COL_DEFAULT_VALUE :    return "Standardwert";            
        }
        throw new IllegalArgumentException("column=" + column);
    }	
	
	 /**
	  * Any index outside 0 to 5 throws an IllegalArgumentException, both here and in
	  * getColumnName.
	  */
	 public Class getColumnClass(int column) {
	        switch(column) {
				case COL_ROW_HEADER : 		return Binding.class;
	        	// Reporting TreeTableModel as the class marks the name column as the one drawn as
	        	// the tree.
	        	case COL_ELEMENT :			return TreeTableModel.class;
	            case COL_CUSTOM_NAME : 		return String.class;
	            case COL_POSITION :         return Integer.class;
	            case COL_QUANTITY :         return Integer.class;
	            case COL_DEFAULT_VALUE :    return String.class;
	        }
	        throw new IllegalArgumentException("column=" + column);
	    }

    public int getChildCount(Object parent) {
		int childCount;
		// Any binding that is not a group reports no children and is therefore shown as a leaf.
		if (parent instanceof BindingGroup) {
			childCount = ((BindingGroup)parent).getBindingsCount();
		}
			else {
				childCount = 0;
			}
		return childCount;
	}

    /**
     * The parent is cast without a check, so it must be a BindingGroup; leaves report zero
     * children and should not be asked for one.
     */
    public Object getChild(Object parent, int index) {
		return ((BindingGroup)parent).getBinding(index);
	}

	/**
	 * Null and "" count as equal, so isEqual(null, "") is true, while isEqual(null, "x") and
	 * isEqual("a", null) are false.
	 */
	protected boolean isEqual(String s1, String s2) {
		return (s1==null && s2==null) ||
				(s1==null && s2.length()==0) ||
				(s2==null && s1.length()==0) ||
				(s1!=null && s2!=null && s1.equals(s2));
	}

	/**
	 * True only when both values are null or both hold the same value; null and 0 are not equal.
	 */
	protected boolean isEqual(Integer i1, Integer i2) {
		return (i1==null && i2==null) ||
				(i1!=null && i2!=null && i1.equals(i2));
	}

}
