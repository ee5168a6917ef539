package de.quasavik.core.generator;

/**
 * Describes a single data field. The data type decides which of the length and digit values below
 * carry meaning.
 */
public interface FieldDescriptor extends Descriptor {
    /**
     * These are this interface's own data type codes, not the SDF type codes that
     * DescriptorFactory maps onto them.
     */
    public final static int DATA_TYPE_INTEGER = 1;
    public final static int DATA_TYPE_POSITIVE_INTEGER = 2;
    public final static int DATA_TYPE_NOT_NEGATIVE_INTEGER = 3;
    public final static int DATA_TYPE_DECIMAL = 4;
    public final static int DATA_TYPE_STRING = 5;
    public final static int DATA_TYPE_DATE = 6;
    
    /**
     * Kind of field: an ordinary variable or a metadata item.
     */
    public final static int TYPE_VARIABLE = 1;    
    public final static int TYPE_METADATA_ITEM = 2;    
       
	/**
	 * Returns TYPE_VARIABLE or TYPE_METADATA_ITEM.
	 */
	public int getType();
	
    /**
     * Liefert den exakten Datentyp des Feldes.
     * 
     * Die Konstanten vom Typ <code>int</code> in dieser Klasse sind die 
     * m&ouml;glichen Werte dieser Methode.
     */
    public int getDataType();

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
    public int getFractionDigits();
    
    /**
     * Liefert die maximal m&ouml;gliche L&auml;nge des String-Repr&auml;sentation
     * des Feldwertes.
     */
    public long getMaximumLength();
    
    /**
     * Liefert die minimal m&ouml;gliche L&auml;nge des String-Repr&auml;sentation
     * des Feldwertes.
     * 
     * Bedeutung des Wertes hängt vom Datentyp ab:
     *    - DATA_TYPE_INTEGER:              Bedeutungslos
     *    - DATA_TYPE_POSITIVE_INTEGER:     Bedeutungslos
     *    - DATA_TYPE_NOT_NEGATIVE_INTEGER: Bedeutungslos
     *    - DATA_TYPE_DECIMAL:              Bedeutungslos
     *    - DATA_TYPE_STRING:               Minimale L&auml;nge des Strings
     *    - DATA_TYPE_DATE:                 Bedeutungslos
     */
    public long getMinimumLength();
    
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
    public int getTotalDigits();

    /**
     * Liefert das Muster des Feldwertes.
     * 
     * Ist kein Muster gesetzt, liefert die Methode <code>null</code>.
     */
    public String getPattern();
    
    /**
     * Liefert die Spaltennummer einer Variable in einem CSV-Format.
     * 
     * @return Null, wenn das SDF nicht CSV-Format ist. Ansonsten die Spaltennummer (0-basiert).
     */
    public Integer getCsvPosition();
}
