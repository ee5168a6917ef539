package de.quasavik.core.connect.survey;

public class ErhebungsId {
	private String erhebungsId;
	
	/**
	 * 
	 * @param erhebungsId
	 * 			16stelling
	 */
	public ErhebungsId(final String erhebungsId) {
		this.erhebungsId = erhebungsId;
	}
	
	/**
	 * @return bis 16 Char:  
	 * EID-Version(1), STAT-ID(4), Erhebungszeitraum(6), LKZ(2); Versionsnum (3) geht getrennt nach, ist UTF-8-kodiert
	 */
	public String getErhebungsId() {
		return erhebungsId;
	}
	
	/**
	 * @return 1 Char
	 */
	public String getEidVersionId() {
		return getEidVersionId(this.getErhebungsId());
	}
	
	/**
	 * @return 4 char
	 */
	public String getStatId() {
		return getStatId(this.getErhebungsId());
	}
	
	/**
	 * @return 6char
	 */
	public String getTimeId() {
		return getTimeId(this.getErhebungsId());
	}
	
	/**
	 * @return 2 Char
	 */
	public String getLkz() {
		return getLkz(this.getErhebungsId());
	}
	
	public int hashCode() {
		return toString().hashCode();
	}
	
	public String toString() {
		return erhebungsId;
	}
	
	/**
	 * 
	 * @param obj
	 * 			Gleichheit wird derart bestimmt, dass Erhebungen hinsichtlich ihres toString() gleich aussehen
	 */
	public boolean equals(Object obj) {
		boolean equal = false;
		
		// This compares against ErhebungsId.class exactly. Instances of any subclass are never
		// equal to a plain ErhebungsId, and they never pass this check.
		if ((obj != null) && (ErhebungsId.class.equals(obj.getClass()))) {
			equal = getErhebungsId().equals(((ErhebungsId) obj).getErhebungsId());
		}
		return equal;
	}

	/**
	 * Layout: 0 EID version, 1–5 STAT-ID, 5–11 period, 11–13 LKZ. Input shorter than 13 characters
	 * throws StringIndexOutOfBoundsException, and characters from 13 on are ignored.
	 */
	public static String getEidVersionId(final String resourceId) {
		return resourceId.substring(0, 1);
	}

	public static String getStatId(final String erhebungId) {
		return erhebungId.substring(1, 5);
	}

	public static String getTimeId(final String erhebungId) {
		return erhebungId.substring(5, 11);
	}
	
	public static String getLkz(final String erhebungId) {
		return erhebungId.substring(11, 13);
	}
	
}
