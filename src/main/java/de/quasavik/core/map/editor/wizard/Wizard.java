/*
 * Contract for a multi-step wizard: current, next and previous steps, navigation and closing calls
 * that report whether they took effect, and one change listener.
 */
package de.quasavik.core.map.editor.wizard;

import javax.swing.event.ChangeListener;

public interface Wizard
{
  
  public String getTitle();
  
  public Step getCurrentStep();
  
  public Step getNextStep();
  
  public Step getPreviousStep();
  
  public boolean isComplete();
  
  public boolean next();
  
  public boolean back();
  
  public boolean finish();
  
  public boolean cancel();
  
  public void setChangeListener(ChangeListener changeListener);
  
  public boolean isCanceled();
}
