package de.quasavik.core.map.model;

import de.quasavik.core.map.FieldBinding;

/**
 * DIese Klasse repräsentiert Bindungen an virtuelle Selektoren von Datensätzen innerhalb einer SDF-Meta-Ressource.
 * 
 *
 */
public class VirtualSelectorBinding extends FieldBinding {

	public VirtualSelectorBinding(String fieldName) {
		// Created without an icon, unlike SelectorBinding.
		super(fieldName);
	}
}
