/*
 * Immutable name and value pair that BindingInfo collects as an attribute; the constructor fixes
 * both, null included.
 */
package de.quasavik.core.map.model;

/**
 * Ein benanntes Merkmal einer {@link BindingInfo}.
 */
public class BindingInfoAttribute {

  private final String name;
  private final String value;

  public BindingInfoAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
