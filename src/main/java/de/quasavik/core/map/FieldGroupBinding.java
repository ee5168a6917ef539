/*
 * Binding for a field group that holds optional custom name and size overrides; both start null,
 * and SDFMetaDataCollector passes them on to the group descriptor it creates.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.editor.Icons;
import de.quasavik.core.map.model.BindingGroupImpl;

public class FieldGroupBinding extends BindingGroupImpl {

    private String customName = null;
    
    private Integer size = null;

    public FieldGroupBinding(String fieldGroupName) {
    	super(fieldGroupName);
    	setIcon(Icons.ICON_MMGR);
    }

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

}
