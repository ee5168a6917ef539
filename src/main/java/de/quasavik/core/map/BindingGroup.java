/*
 * Binding that holds child bindings, reachable by index or by iterator.
 */
package de.quasavik.core.map;

import java.util.Iterator;

public interface BindingGroup extends Binding {

	public void addBinding(Binding binding);

	public int getBindingsCount();

	public Iterator getBindings();

	public Binding getBinding(int i);

}
