/*
 * Binding group with the set icon; MappingBuilder creates one per data output group.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.editor.Icons;
import de.quasavik.core.map.model.BindingGroupImpl;

public class FieldSetBinding extends BindingGroupImpl {

    public FieldSetBinding(String fieldSetName) {
    	super(fieldSetName);
    	setIcon(Icons.ICON_SET);
    }

}
