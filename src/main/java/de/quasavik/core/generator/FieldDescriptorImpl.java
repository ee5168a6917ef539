package de.quasavik.core.generator;

import de.quasavik.core.connect.util.Contract;

/**
 * Klasse, die ein Datenfeld beschreibt.
 */
public class FieldDescriptorImpl extends AbstractDescriptor implements FieldDescriptor {
    /**
     * Numeric fields start at 0, and pattern and csvPosition start at null, until a setter runs. A
     * length of 0 therefore also means no length was given.
     */
    protected int type;
    protected int dataType;
    protected long minimumLength;
    protected long maximumLength;
    protected int totalDigits;
    protected int fractionDigits;
    protected String pattern;
    protected Integer csvPosition;


    /**
     * Für internen Gebrauch. Nicht initialisieren.
     */
    protected FieldDescriptorImpl() {
    }
    
    /**
     * Für internen Gebrauch. Nicht initialisieren.
     */
    protected FieldDescriptorImpl(StructureDescriptor parent) {
        super(parent);
    }
    
	public int getType() {
		return type;
	}

    public void setType(int type) {
        // Only the two TYPE constants are accepted. The check runs before the value is assigned.
        Contract.verify(type == FieldDescriptor.TYPE_VARIABLE || type == FieldDescriptor.TYPE_METADATA_ITEM,
                        "Ung&uuml;ltiger Typ");
        
        this.type = type;
    }
    
    /**
     * Liefert die Spaltennummer einer Variable in einem CSV-Format.
     * 
     * @return Null, wenn das SDF nicht CSV-Format ist. Ansonsten die Spaltennummer (0-basiert).
     */
    public Integer getCsvPosition() {
    	return csvPosition;
    }
	
	/**
	 * Setzt die Spaltennummer der Variable.
	 * 
	 * @param csvPosition Die Spaltennummer (0-basiert) oder null für SDF-Format.
	 */
	public void setCsvPosition(Integer csvPosition) {
		// null marks a field without a CSV column, as in plain SDF format.
		this.csvPosition = csvPosition;
	}

	/**
     * Liefert den exakten Datentyp des Feldes.
     * 
     * Die Konstanten vom Typ <code>int</code> in dieser Klasse sind die 
     * m&ouml;glichen Werte dieser Methode.
     */
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        // Only the six DATA_TYPE constants are accepted. The check runs before the value is
        // assigned.
        Contract.verify(dataType == DATA_TYPE_INTEGER
                        || dataType == DATA_TYPE_POSITIVE_INTEGER
                        || dataType == DATA_TYPE_NOT_NEGATIVE_INTEGER
                        || dataType == DATA_TYPE_DECIMAL
                        || dataType == DATA_TYPE_STRING
                        || dataType == DATA_TYPE_DATE, "Ung&uuml;ltiger Datentyp");
        
        this.dataType = dataType;
    }
    
    public long getMinimumLength() {
	    return minimumLength;	
    }
    
    /**
     * This setter does no range check. DescriptorFactory only calls it with positive values.
     */
    public void setMinimumLength(long minimumLength) {
	    this.minimumLength = minimumLength;
    }

    /**
     * Liefert die maximal m&ouml;gliche L&auml;nge des String-Repr&auml;sentation
     * des Feldwertes.
     */
    public long getMaximumLength() {
        return maximumLength;
    }

    public void setMaximumLength(long maximumLength) {
        // DescriptorFactory may call this twice, first with the SDF length and then with the mask
        // length. The second call overwrites the first.
        this.maximumLength = maximumLength;
    }

    /**
     * Liefert die Anzahl der Gesamtziffern des Feldwertes.
     * 
     * Bedeutung des Wertes hängt vom Datentyp ab:
     *    - DATA_TYPE_INTEGER:              Anzahl der Gesamtziffern des Wertes ohne Vorzeichen
     *    - DATA_TYPE_POSITIVE_INTEGER:     Anzahl der Gesamtziffern des Wertes
     *    - DATA_TYPE_NOT_NEGATIVE_INTEGER: Anzahl der Gesamtziffern des Wertes
     *    - DATA_TYPE_DECIMAL:              Anzahl der Gesamtziffern des Wertes
     *    - DATA_TYPE_STRING:               Bedeutungslos
     *    - DATA_TYPE_DATE:                 Bedeutungslos
     */
    public int getTotalDigits() {
        return totalDigits;
    }
    
    public void setTotalDigits(int totalDigits) {
        this.totalDigits = totalDigits;
    }
    
    /**
     * Liefert die Anzahl der Nachkommastellen.
     * 
     * Bedeutung des Wertes hängt vom Datentyp ab:
     *    - DATA_TYPE_INTEGER:              Bedeutungslos
     *    - DATA_TYPE_POSITIVE_INTEGER:     Bedeutungslos
     *    - DATA_TYPE_NOT_NEGATIVE_INTEGER: Bedeutungslos
     *    - DATA_TYPE_DECIMAL:              Anzahl der Nachkommastellen
     *    - DATA_TYPE_STRING:               Bedeutungslos
     *    - DATA_TYPE_DATE:                 Bedeutungslos
     */
    public int getFractionDigits() {
        return fractionDigits;
    }
    
    public void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    /**
     * Liefert das Muster des Feldwertes.
     * 
     * Ist kein Muster gesetzt, liefert die Methode <code>null</code>.
     */
    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
