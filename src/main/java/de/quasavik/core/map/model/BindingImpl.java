package de.quasavik.core.map.model;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.BindingGroup;

import javax.swing.Icon;

/**
 * Diese Klasse ist die abstrakte Basisklasse für SDFBindings, die in diesem Projekt verwendet wird.
 * 
 * Dabei handelt es sich um wichtige für alle Bindings identische verwendete Methoden
 * sowie um Attribute, die alle in jedem Binding vorhanden sind.
 *  
 */
public abstract class BindingImpl implements Binding {
  
  private String id;
  private BindingGroup parent;
  private Icon icon;
  private int pathLength = -1;
  
  protected BindingImpl(String id) {
    this.id = id;
    this.parent = null;
  }

  public String getId() {
    return id;
  }

  /**
   * By default the pretty name is the id, so pretty paths equal id paths unless a subclass
   * overrides this.
   */
  public String getPrettyName() {
    return getId();
  }

  public BindingGroup getParent() {
    return parent;
  }

  public void setParent(BindingGroup parent) {
    this.parent = parent;
  }
  
  /**
   * Gibt ein Icon zur Darstellung im Baum zurück.
   * 
   * @return Ein Icon zur Darstellung im Baum.
   */
  public Icon getIcon() {
    return icon;
  }

  /**
   * Setzt ein Icon zur Darstellung im Baum.
   * 
   * @param icon Ein Icon zur Darstellung im Baum.
   */
  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public Binding[] getPath() {
    int pathLength = getPathLength();
    Binding[] result = new Binding[pathLength];
    int index = pathLength - 1;
    result[index] = this;
    BindingGroup parent = getParent();
    while (parent != null) {
      // The array is filled from the end, with the root at index 0. This relies on the cached
      // length matching the current parent chain.
      result[--index] = parent;
      parent = parent.getParent();
    }
    return result;
  }

  public int getPathLength() {
    // The length is computed on the first call and then cached; a later setParent does not reset
    // it. The parent chain must therefore be complete before the first call to getPath or
    // getPathLength.
    if (pathLength <= 0) {
      int length = 1;
      Binding parent;
      parent = getParent();
      while (parent != null) {
        length++;
        parent = parent.getParent();
      }
      pathLength = length;
    }
    return pathLength;
  }

}
