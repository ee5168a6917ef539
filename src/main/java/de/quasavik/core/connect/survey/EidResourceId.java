package de.quasavik.core.connect.survey;

/**
 * Überklasse für Ressource IDs, bei denen eine automatische Dekomposition nicht möglich ist, weil der mutable part nicht vom static part getrennt ist.
 * Beispiel-IDs: Hilfeobjekte, MDE.
 * Die Klasse ist abstract.
 */
public abstract class EidResourceId extends ErhebungsId {
	
	private String resourceId;
	
	
	/**
	 * 
	 * @param resourceId
	 * 			max. 29 Char
	 */
	public EidResourceId(final String resourceId) {
		// The first 13 characters (EID version, STAT-ID, period, LKZ) become the ErhebungsId. A
		// resourceId shorter than 13 characters makes substring throw
		// StringIndexOutOfBoundsException, and null throws NullPointerException.
		super(getErhebungsId(resourceId));
		this.resourceId = resourceId;
	}
	
	/**
	 * @return max. 29 Char
	 */
	public String getResourceId() {
		return resourceId;
	}
	
	/**
	 * @return 2 Char
	 */
	public String getObjectID() {
		return getObjectId(getResourceId());
	}
	
	/**
	 * @return 2 Char
	 */
	public String getSpezialisierung() {
		return getSpezialisierung(getResourceId());
	}
	
	/**
	 * @return 12
	 */
	public String getMutablePart() {
		return getMutablePart(getResourceId());
	}

	/**
	 * Gleichheit wird derart bestimmt, indem ResourceIds mit gleicher toString()-Methode
	 */
	public int hashCode() {
		return toString().hashCode();
	}
	
	public String toString() {
		return resourceId;
	}
	
	/**
	 * 
	 * @param obj
	 * 			Gleichheit wird derart bestimmt, indem ResourceIds mit gleicher toString()-Methode
	 */
	public boolean equals(Object obj) {
		boolean equal = false;
		
		// The classes must match exactly, so two different subclasses holding the same string are
		// never equal.
		if ((obj != null) && (getClass().equals(obj.getClass()))) {
			equal = getResourceId().equals(((EidResourceId)obj).getResourceId());
		}
		return equal;
	}

	public static String getErhebungsId(final String resourceId) {
		// Layout: 0–13 ErhebungsId, 13–15 object ID, 15–17 Spezialisierung, and from 17 on the
		// mutable part. A 29-character ID leaves 29 − 17 = 12 characters of mutable part.
		return resourceId.substring(0, 13);
	}
	
	public static String getStaticPart(final String resourceId) {
		return resourceId.substring(0, 17);
	}
	
	public static String getObjectId(final String resourceId) {
		return resourceId.substring(13, 15);
	}
	
	public static String getSpezialisierung(final String resourceId) {
		return resourceId.substring(15, 17);
	}
	
	public static String getMutablePart(final String resourceId) {
		// This returns everything after index 17, so an ID of exactly 17 characters yields an
		// empty string.
		return resourceId.substring(17);
	}
	
}
