package de.quasavik.core.map.editor.util;

import java.lang.reflect.Method;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Die Klasse SetValueUndoableEdit ist ein UndoableEdit für den Aufruf eines Setters.
 * Als Beispiel könnte an den Aufruf von be.setName dem Bean-Objekt "sampleName" zu setzen
 * so aussehen:
 * <code><pre>
 * UndoManager undoMgr;      // UndoManager wird eingehängt
 * SampleBean be;            // Objekt, an dem der Setter aufgerufen werden soll
 * String oldName, newName;  // alter (oldName) und neuer Name (newName) 
 * undoMgr.undoableEditHappened(
 *   new UndoableEditEvent(mappingModel,
 *     new SetValueUndoableEdit(be, "setName", String.class, oldName, newName) {
 *       });
 * be.setName(newName);
 * </pre></code>   
 * @see javax.swing.undo.UndoManager
 * 
 */
public abstract class SetValueUndoableEdit extends AbstractUndoableEdit
  {

  /**
   * Objekt, an dem der Setter aufgerufen werden soll. 
   */
  protected Object object;

  /**
   * Setter-Methode, die das Objekt verändert.
   */
  private Method setMethod;

  /**
   * Wert des zu setzenden Werts vor dem setzen.
   */
  private Object oldValue;

  /**
   * zu setzender Wert.
   */
  private Object newValue;

  /**
   * Erzeugt einen neuen SetValueUndoableEdit auf dem angegebenen Objekt.
   * 
   * @param object Objekt an dem der Wert des Attributs geändert werden soll
   * @param setMethodName Name der Methode, die das Attribut setzt
   * @param valueClass Klasse des Datentyps des Wertes
   * @param oldValue alter Wert des geänderten Attributs
   * @param newValue neuer Wert des geänderten Attributs
   */
  public SetValueUndoableEdit(Object object, String setMethodName, Class valueClass,
    Object oldValue, Object newValue)
    {
    // The class is abstract but has no abstract methods, so it is used through an anonymous
    // subclass, as in the example above.
    super();
    this.object = object;

    // Methoden-Objekt suchen
    try
      {
      // getMethod finds only public methods whose parameter type is exactly valueClass, so a
      // setter taking int needs int.class, not Integer.class. A missing setter fails here, when
      // the edit is created, not later on undo.
      this.setMethod = this.object.getClass().getMethod(setMethodName, new Class[]{valueClass});
      }
    catch (NoSuchMethodException ex)
      {
      throw new RuntimeException(ex);
      }

    this.oldValue = oldValue;
    this.newValue = newValue;
    }

  //
  // Implementierung von AbstractUndoableEdit
  //
  /**
   * Diese Methode stellt den alten Wert wieder her.
   */
  public void undo() throws CannotUndoException
    {
    // super.undo throws CannotUndoException when undo is not allowed, and it switches the undo
    // state before the setter runs. If the setter then fails, the state has already changed.
    super.undo();
    try
      {
      setMethod.invoke(this.object, new Object[]{this.oldValue});
      }
    catch (Exception ex)
      {
      // Exceptions thrown by the setter arrive wrapped by reflection and are rethrown unchecked.
      throw new RuntimeException(ex);
      }
    }

  /**
   * Diese Methode stellt den neuen Wert wieder her.
   */
  public void redo() throws CannotRedoException
    {
    // The order is the same as in undo: super.redo checks and switches the state before the new
    // value is set.
    super.redo();
    try
      {
      setMethod.invoke(this.object, new Object[]{this.newValue});
      }
    catch (Exception ex)
      {
      throw new RuntimeException(ex);
      }
    }

  }
