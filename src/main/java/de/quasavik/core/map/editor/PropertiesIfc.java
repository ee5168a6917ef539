package de.quasavik.core.map.editor;

/**
 * Store for string settings. Callers parse numeric values themselves and choose a fallback when
 * parsing fails, as PreviewDialog does.
 */
public interface PropertiesIfc {

	/**
	 * Speichert ein Property
	 * 
	 * @param key Name des Property
	 * @param value Wert des Property
	 */
	public void setProperty(String key, String value);
	
	/**
	 * Lädt ein Property.
	 * 
	 * @param key Der Name des Property
	 * @return Der Wert des Properties; <i>null</i>, wenn das Property nicht existiert
	 */
	public String getProperty(String key);
	
	/**
	 * Lädt den Wert eines Property.
	 * 
	 * @param key Der Name des Property
	 * @param defaultValue Der Standardwert für das Property
	 * @return Der Wert des Properties. Wenn das Property nicht existiert, so wird der Standardwert zurückgeliefert
	 */
	public String getProperty(String key, String defaultValue);
	
}
