/*
 * Contract for one wizard page: its component, header texts, a completeness check, a commit hook
 * and a change listener.
 */
package de.quasavik.core.map.editor.wizard;

import java.awt.Component;

import javax.swing.event.ChangeListener;

public interface Step
{
  
  public Component getComponent();
  
  public String getTitle();
  
  public String getInfo();
  
  public boolean isComplete();
  
  public void commit();
  
  public void setChangeListener(ChangeListener changeListener);
}
