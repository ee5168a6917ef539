package de.quasavik.core.connect;

import java.io.IOException;

/**
 * Die Exception wird von den abgeleiteten <code>Request</code>-Klassen geworfen, wenn bei der 
 * <b>check</b>-Methode erkannt wird, dass das Requestobjekt unvollstaendig ist.
 * 
 * @see de.quasavik.core.connect.Request#check()
 */
public class IncompleteRequestException extends IOException
{
  /**
   * Konstruktor
   */
  public IncompleteRequestException()
  {
    // As a subclass of IOException, this is caught by any handler for IOException.
    super();
  }
  
  /**
   * Konstruktor
   * @param msg Eine Fehlermeldung.
   */
  public IncompleteRequestException(String msg)
  {
    super(msg);
  }
}
