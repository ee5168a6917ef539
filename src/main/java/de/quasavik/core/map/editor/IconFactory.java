package de.quasavik.core.map.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Diese Klasse lädt ausgewählte Bilder-Resourcen. Es handelt sich um eine Variante des Flyweight-Patterns:
 * Ein bereits angefordertes Bild wird wiederverwendet, nur beim ersten Bild mit diesem
 * Namen wird eine neue ImageIcon-Instanz angelegt. 
 */
public class IconFactory {

	/**
	 * Cache keyed by resource name; entries are never removed.
	 */
	private static Map icons = new HashMap();

	// erzeugt ein ImageIcon für die Resource, falls noch nicht angelegt, sonst kommt die vorhandene
	// Instanz
	public synchronized static ImageIcon getIcon(String resourceName) {
		ImageIcon imageIcon = (ImageIcon) icons.get(resourceName);
		if (imageIcon == null) {
			// The resource is resolved relative to this class's package under images/; a missing
			// resource yields a null URL, and ImageIcon then throws NullPointerException.
			imageIcon = new ImageIcon(IconFactory.class.getResource("images/" + resourceName));
			icons.put(resourceName, imageIcon);
		}
		return imageIcon;
	}

}
