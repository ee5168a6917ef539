package de.quasavik.core.map.editor;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Der Renderer für die Wertspalten des MappingEditors (Benutzerspez. Name, Position, Anzahl,
 * Standardwert): zeigt jeden Wert, auch Zahlen, linksbündig als Text; null bleibt leer.
 */
public class MappingTableCellRanderer extends DefaultTableCellRenderer {
}
