package de.quasavik.core.map;

import de.quasavik.core.map.editor.Icons;
import de.quasavik.core.map.model.BindingImpl;

import javax.swing.Icon;

/**
 * Die Bindung eines einzelnen Merkmals: optional mit eigenem Namen, Position
 * (Spalte) und Vorgabewert.
 */
public class FieldBinding extends BindingImpl {

	private String customName = null;

	private Integer position = null;

	private String defaultValue = null;

	public FieldBinding(String fieldName) {
		this(fieldName, Icons.ICON_MM);
	}

	public FieldBinding(String fieldName, Icon icon) {
		super(fieldName);
		setIcon(icon);
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
