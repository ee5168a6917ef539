package de.quasavik.core.connect.survey;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Vertriebsform für eine Erhebung, bestehend aus einer Überschrift und einer beliebigen Anzahl von E-Vas.
 */
public class Survey {
	/**
	 * Bis 16 Char.
	 * Entspricht dem "Erhebungsschlüssel" aus dem Tatbestandskatalog; aufgebaut aus EID-Version(1), STAT-ID(4), Erhebungszeitraum(6), LKZ(2);
	 * Versionsnum (3) geht getrennt nach, ist UTF-8-kodiert.
	 */
	private ErhebungsId erhebungId;
	
	/**
	 * z.B. "Erhebung über die landwirtschaftliche Bodennutzung"
	 */
	public String description;

	/**
	 * Bis 29 Char; Liste mit Objekten des Typs <em>EvasId</em>
	 */
	public List evasList;
	
	public Survey(String erhebungsId, String description, List evasList) {
		// The key is not checked here, so the getters that cut it up throw later if it has fewer
		// than 13 characters.
		erhebungId = new ErhebungsId(erhebungsId);
		this.description = description;
		this.evasList = evasList;
		// A null list becomes an empty Vector, so addEvas and getEvasList need no null checks. A
		// non-null list is kept as given, and later changes by the caller show through.
		if (this.evasList == null) {
			this.evasList = new Vector();
		}
	}
	
	
	/**
	 * 
	 * @param evas
	 * 			gemäß <i>EvasId</i>
	 */
	public void addEvas(final String evas) {
		// Null entries are dropped without notice.
		if (evas != null) {
			evasList.add(evas);
		}
		
	}

	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @return
	 * 			bis 29 Char.
	 */
	public List getEvasList() {
		// This returns a copy, so changes to the result never reach this survey's list.
		List result = new ArrayList(evasList.size());
		result.addAll(evasList);
		return result;
	}
	
	/**
	 * 
	 * @return
	 * 			2 Char.
	 */
	public String getLkz() {
		return erhebungId.getLkz();
	}

	/**
	 * 
	 * @return
	 * 			4 Char.
	 */
	public String getStatId() {
		return erhebungId.getStatId();
	}
	
	/**
	 * 
	 * @return
	 * 			1 Char.
	 */
	public String getVersionId() {
		return erhebungId.getEidVersionId();
	}

	public ErhebungsId getErhebungsId() {
		return erhebungId;
	}
	
	
	
}
