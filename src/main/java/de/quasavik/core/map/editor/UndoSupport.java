package de.quasavik.core.map.editor;

import javax.swing.undo.UndoableEditSupport;

/**
 * Diese Schnittstelle gibt zum Editieren von einem Mapping benutzte Undo/Redo Komponenten an das Mapping Editor 
 * Tool weiter.
 */
public interface UndoSupport {

    /** Liefert Komponente zum Posten von Undo-Aktionen */
    UndoableEditSupport getUndoableEditSupport();

    /** Leert die Undos/Redos */
    void clearUndoStacks();
    
}
