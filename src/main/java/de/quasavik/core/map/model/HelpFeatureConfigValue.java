/*
 * Fixed set of three help-feature configuration values, each pairing a short id with a
 * description. Each instance registers itself in a list and an id map as it is constructed, so
 * getAllValues returns them in declaration order and getValueById resolves a stored id back to the
 * shared constant. Identity checks such as isSeparateRow depend on every lookup returning those
 * same instances.
 */
package de.quasavik.core.map.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HelpFeatureConfigValue {
	
	/**
	 * Both registries must be declared above the constants, because static fields initialise in
	 * textual order and the constructor adds to them.
	 */
	private static List ALL_VALUES = new Vector();
	private static Map VALUES_BY_ID = Collections.synchronizedMap(new HashMap());
	
	private static final Short SEPARATE_ROW_ID = new Short((short) 1);
	private static final Short EACH_RECORD_ID = new Short((short) 2);
	private static final Short DEFAULT_VALUES_ID = new Short((short) 3);
	
	private static final String SEPARATE_ROW_TEXT = "Angaben stehen einmalig in einer separaten, vorangestellten Zeile";
	private static final String EACH_RECORD_TEXT = "Angaben stehen in den dafür vorgesehenen Positionen der einzelnen Sätze";
	private static final String DEFAULT_VALUES_TEXT = "Angaben werden über Vorbelegung erzeugt";
	
	public static HelpFeatureConfigValue SEPARATE_ROW = new HelpFeatureConfigValue(SEPARATE_ROW_ID, SEPARATE_ROW_TEXT);
	public static HelpFeatureConfigValue EACH_RECORD = new HelpFeatureConfigValue(EACH_RECORD_ID, EACH_RECORD_TEXT);
	public static HelpFeatureConfigValue DEFAULT_VALUES = new HelpFeatureConfigValue(DEFAULT_VALUES_ID, DEFAULT_VALUES_TEXT);
	
	/**
	 * This must stay below SEPARATE_ROW, otherwise it would be read while still null.
	 */
	private static HelpFeatureConfigValue DEFAULT_VALUE = SEPARATE_ROW;	
	
	private Short id;
	private String description;
	
	private HelpFeatureConfigValue(Short id, String description) {
		this.id = id;
		this.description = description;
		ALL_VALUES.add(this);
		VALUES_BY_ID.put(id, this);
	}
	
	public short getId() {
		return this.id.shortValue();
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Equal only to objects of exactly this class with the same id, so subclass instances never
	 * compare equal.
	 */
	public boolean equals(Object obj) {
		boolean equal =  false;
		if ((obj != null) &&
			(HelpFeatureConfigValue.class.equals(obj.getClass())) && 
			(this.getId() == ((HelpFeatureConfigValue) obj).getId())
		   ) {
			   
			   equal = true;
		}
		return equal;
	}
	
	public int hashCode() {
		return id.hashCode();
	}
	
	public String toString() {
		return description;
	}

	public boolean isSeparateRow() {
		return (SEPARATE_ROW == this);
	}
	
	public boolean isEachRecord() {
		return (EACH_RECORD == this);
	}
	
	public boolean isDefaultValue() {
		return (DEFAULT_VALUES == this);
	}
	
	public static HelpFeatureConfigValue getDefaultValue() {
		return DEFAULT_VALUE;
	}
	
	public static HelpFeatureConfigValue[] getAllValues() {
		return (HelpFeatureConfigValue[]) ALL_VALUES.toArray(new HelpFeatureConfigValue[ALL_VALUES.size()]);
	}
	
	/**
	 * Boxes the id to look it up in the map; an id without an entry, for example 4, raises
	 * IllegalArgumentException instead of returning null.
	 */
	public static HelpFeatureConfigValue getValueById(short id) {
		HelpFeatureConfigValue value = (HelpFeatureConfigValue) VALUES_BY_ID.get(new Short (id));
		if (value == null) {
			throw new IllegalArgumentException("Ungültiger Wert '" + id + "' für Hilfsmerkmalkonfiguration.");
		}
		return value;
	}

}
