package de.quasavik.core.connect.survey;

/**
 * Basis-Klasse für EidResourceIds, die vollständig im Stammdatenformat auftreten und in den 12 Zeichen des "mutable part" auch einen 4-stelligen
 * Eintrag für die Version enthalten. Beispiel: Metadaten.
 */
public class EidResourceIdWithVersion extends EidResourceId {

	/**
	 * 
	 * @param resourceId
	 *            maximal 29 Zeichen
	 */
	public EidResourceIdWithVersion(final String resourceId) {
		super(resourceId);
	}

	/**
	 * @return 4 Zeichen Version
	 */
	public String getVersion() {
		return getVersion(this.getResourceId());
	}

	public static String getVersion(final String resourceId) {
		// The version is the first four characters of the mutable part. The resourceId needs at
		// least 21 characters or substring throws.
		return resourceId.substring(17, 21);
	}

}
