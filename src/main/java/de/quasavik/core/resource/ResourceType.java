/*
 * Closed set of six resource types, each with an integer id and a display name, looked up by id
 * through a map built once when the class loads.
 */
package de.quasavik.core.resource;

import de.quasavik.core.connect.util.Contract;

import java.util.HashMap;
import java.util.Map;

/**
 * Eine Klasse, welche die Typen einer Ressource angibt.
 * 
 *
 */
public class ResourceType {
	
	public static final ResourceType TYPE_DATML_SDF = new ResourceType(1, "Erhebungsbeschreibung (DatML/SDF)");
	public static final ResourceType TYPE_SUPPLYAGREEMENT = new ResourceType(2, "Liefervereinbarung (PDF)");
	public static final ResourceType TYPE_ASK = new ResourceType(3, "Elektr. Fragebogen (DatML/ASK)");
	public static final ResourceType TYPE_EDT = new ResourceType(4, "PL-Metadaten (DatML/EDT)");
	public static final ResourceType TYPE_SDFMETA = new ResourceType(5, "Erhebungsbeschreibung-Metadaten  (DatML/SDFmeta)");
	public static final ResourceType TYPE_DATML_RAW_SCHEME = new ResourceType(6, "DatML/RAW-Schema-Dateien");

	/**
	 * Declared after the constants so that it holds them and not nulls; a new constant must be
	 * added here, or getInstance will not find it.
	 */
	private static final ResourceType[] TYPES = { TYPE_DATML_SDF, TYPE_SUPPLYAGREEMENT, TYPE_ASK, TYPE_EDT, TYPE_SDFMETA, TYPE_DATML_RAW_SCHEME };
	private static final Map TYPES_BY_ID = new HashMap();
	
	static {
		for (int i = 0, len = TYPES.length; i < len; ++i) {
			ResourceType type = TYPES[i];
			TYPES_BY_ID.put(new Integer(type.getTypeId()), type);
		}
	}	
	
	private int typeId;
	
	private String name;
	
	/**
	 * An unknown id such as 7 finds no entry, and the null result goes to Contract.verify.
	 */
	public static ResourceType getInstance(int typeId) {
		ResourceType result = (ResourceType) TYPES_BY_ID.get(new Integer(typeId));
		Contract.verify(result != null, "Ungültige TypID.");
		return result;	
	}
	
	public int getTypeId() {
		return typeId;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Compares the ids of objects of exactly this class; hashCode returns the same id, which keeps
	 * the two consistent.
	 */
	public boolean equals(Object obj) {
		boolean equal = false;
		if ((obj != null) &&
			(ResourceType.class.equals(obj.getClass())) && 
			(this.getTypeId() == ((ResourceType) obj).getTypeId())) {
			equal = true;
		}
		return equal;
	}
	
	/**
	 * For example, type 1 prints its name followed by " (ID: 1)".
	 */
	public String toString() {
		return this.getName() + " (ID: " + this.getTypeId() + ")";
	}
	
	public int hashCode() {
		return typeId;
	}
	
	private ResourceType(int id, String name) {
		this.typeId = id;
		this.name = name;
	}
}
