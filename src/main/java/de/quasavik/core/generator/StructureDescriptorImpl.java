package de.quasavik.core.generator;

import de.quasavik.core.connect.util.Contract;

/**
 * The type is fixed at construction. Index, quantity and CSV positions are set afterwards and may
 * stay null.
 */
public class StructureDescriptorImpl extends AbstractDescriptor implements StructureDescriptor {
	protected int type;
	protected Integer index;
	protected Integer quantity;    
	protected Integer firstCsvPosition;
	protected Integer lastCsvPosition;
	
    protected StructureDescriptorImpl(int type) {
        // Constructor without a parent, as used for messages.
        this(type, null);
    }	
	
    protected StructureDescriptorImpl(int type, StructureDescriptor parent) {
        super(parent);
        
        // Only the four TYPE constants are accepted. The parent has already been passed to the
        // superclass when this check runs.
        Contract.verify(type == TYPE_MESSAGE
               || type == TYPE_RECORD
               || type == TYPE_VARIABLE_GROUP
               || type == TYPE_METADATA_GROUP, "Ung&uuml;ltiger Typ");
        
        this.type = type;
    }

	public int getType() {
		return type;
	}

	public Integer getIndex() {
		return index;
	}
	
	public void setIndex(Integer index) {
	    this.index = index;
	}
	
	public Integer getQuantity() {
		return quantity;
	}
	
	public void setQuantity(Integer quantity) {
	    this.quantity = quantity;
	}
	
    /**
     * Liefert die Spaltennummer der ersten Variable dieser Merkmalgsruppe.
     * 
     * @return Null, wenn das SDF nicht CSV-Format ist. Ansonsten die Spaltennummer (0-basiert).
     */
	public Integer getFirstCsvPosition() {
	    return firstCsvPosition;
	}
	
    public void setFirstCsvPosition(Integer firstPosition) {
	    this.firstCsvPosition = firstPosition;
	}
    
    /**
     * Liefert die Spaltennummer der letzten Variable dieser Merkmalgsruppe.
     * 
     * @return Null, wenn das SDF nicht CSV-Format ist. Ansonsten die Spaltennummer (0-basiert).
     */
	public Integer getLastCsvPosition() {
	    return lastCsvPosition;
	}
	
	public void setLastCsvPosition(Integer lastPosition) {
	    this.lastCsvPosition = lastPosition;
	}
}
