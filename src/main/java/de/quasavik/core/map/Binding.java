/*
 * Node of a binding tree with an id, a display name and icon, and a parent link with path
 * accessors.
 */
package de.quasavik.core.map;

import javax.swing.Icon;

public interface Binding {

    public String getId();

    public String getPrettyName();

    public BindingGroup getParent();

    public void setParent(BindingGroup parent);

    public Binding[] getPath();

    public int getPathLength();

    public Icon getIcon();

}
