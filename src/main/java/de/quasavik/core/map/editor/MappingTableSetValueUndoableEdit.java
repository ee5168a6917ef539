package de.quasavik.core.map.editor;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.editor.util.SetValueUndoableEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * UndoableEdit mit oder ohne Neuberechnung der Positionen und Mengen
 * 
 */
public class MappingTableSetValueUndoableEdit extends SetValueUndoableEdit {

	/**
	 * Referenz zum Editor für Repaint
	 */
	private MappingEditorTool editor;
	
	/**
	 * Gibt an, ob die Position bzw. Menge geändert wurde, damit diese im Anschluss neu berechnet werden können.
	 */
	private boolean isPosOrQuantityChange;
	
	public MappingTableSetValueUndoableEdit(Binding object, String methodName, Class valueClass, Object oldValue, Object newValue, MappingEditorTool editor) {
		// Plain value edits do not trigger recomputation of positions and quantities.
		this(object, methodName, valueClass, oldValue, newValue, editor, false);
	}
	
	public MappingTableSetValueUndoableEdit(Binding object, String methodName, Class valueClass, Object oldValue, Object newValue, MappingEditorTool editor, boolean isPosOrQuantityChange) {
		super(object, methodName, valueClass, oldValue, newValue);
		this.editor = editor;
		this.isPosOrQuantityChange = isPosOrQuantityChange;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		// The table is repainted after the value has been restored. Recomputation runs only for
		// flagged edits, and it runs for undo and redo alike.
		super.undo();
		
		editor.repaintTable();
		if(isPosOrQuantityChange)
			editor.positionOrQuantityHasChanged((Binding)object);		
	}
	
	@Override
	public void redo() throws CannotRedoException {
		// This mirrors undo, so redoing a position or quantity change recomputes the same way.
		super.redo();
		
		editor.repaintTable();
		if(isPosOrQuantityChange)
			editor.positionOrQuantityHasChanged((Binding)object);			
	}

}
