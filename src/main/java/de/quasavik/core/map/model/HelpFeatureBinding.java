package de.quasavik.core.map.model;

import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.editor.Icons;

/**
 * HelpFeatureBinding.java.
 * 
 * Ein Binding für ein Hilfsmerkmal in einem Mapping zwischen einer Fachlichen Beschreibung und einem Format
 * bzw. den eigentlichen Daten einer Erhebung.
 *
 */
public class HelpFeatureBinding extends FieldBinding {

  public HelpFeatureBinding(String fieldName) {
    super(fieldName);
    // The constructor sets the help-feature icon. BindingHelper recognises these bindings by their
    // type alone.
    setIcon(Icons.ICON_HELPFEATURE);
  }
  
}
