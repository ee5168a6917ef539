package de.quasavik.core.map.model;

import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.editor.Icons;

/**
 * Diese Klasse repräsentiert eine Bindung an einen echten Selektor-Bogenfeld innerhalb einer SDF-Erhebungs-Ressource.
 * 
 *
 */
public class SelectorBinding extends FieldBinding {

	public SelectorBinding(String fieldName) {
		// Shown with the selector icon, unlike plain field bindings.
		super(fieldName, Icons.ICON_SELECTOR);
	}
}
