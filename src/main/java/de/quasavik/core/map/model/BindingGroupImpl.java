/*
 * Keeps a group's child bindings in insertion order; adding a child appends it and makes this
 * group its parent, and children are read back by index, by count or through an iterator.
 */
package de.quasavik.core.map.model;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.BindingGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BindingGroupImpl extends BindingImpl
  implements BindingGroup
{
  private List bindings;

  protected BindingGroupImpl(String id)
  {
    super(id);
    this.bindings = new ArrayList();
  }

  public void addBinding(Binding binding)
  {
    this.bindings.add(binding);
    binding.setParent(this);
  }

  public int getBindingsCount() {
    return this.bindings.size();
  }

  public Iterator getBindings() {
    return this.bindings.iterator();
  }

  public Binding getBinding(int index) {
    return ((Binding)this.bindings.get(index));
  }
}
