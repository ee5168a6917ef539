package de.quasavik.core.generator;

import de.quasavik.core.map.Mapping;

/**
 * Interface, um eine Mapping-Datei zu erhalten.
 */
public interface MappingProvider {
	
	/**
	 * Liefert ein Mapping, wenn ein Mapping für die angegebene Nachrichtennummer
	 * definiert ist. Ansonsten null.
	 */
	public Mapping getMapping(int nachrichtennr);
}
