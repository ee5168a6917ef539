package de.quasavik.core.generator;

/**
 * Node of the descriptor tree: a message, record, variable group or metadata group.
 */
public interface StructureDescriptor extends Descriptor {    
    public final static int TYPE_MESSAGE = 1;
    public final static int TYPE_RECORD = 2;
    public final static int TYPE_VARIABLE_GROUP = 3;
    public final static int TYPE_METADATA_GROUP = 4;
	
    public int getType();
    /**
     * Index and quantity may be null. Metadata groups never get an index.
     */
    public Integer getIndex();
    public Integer getQuantity();

    /**
     * Liefert die Spaltennummer der ersten Variable dieser Merkmalgsruppe.
     * 
     * @return Null, wenn das SDF nicht CSV-Format ist. Ansonsten die Spaltennummer (0-basiert).
     */
    public Integer getFirstCsvPosition();
    
    /**
     * Liefert die Spaltennummer der letzten Variable dieser Merkmalgsruppe.
     * 
     * @return Null, wenn das SDF nicht CSV-Format ist. Ansonsten die Spaltennummer (0-basiert).
     */
    public Integer getLastCsvPosition();
}
