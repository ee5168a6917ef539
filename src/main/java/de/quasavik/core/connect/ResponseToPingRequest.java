package de.quasavik.core.connect;

/**
 * Die Ruckgabewert-Klasse von <code>PingRequest</code>.
 * <br>
 * <br>Da diese Klasse keine zusaetzlichen Daten enthaelt, muss nur die Basisklasse 
 * <b>isOK</b>-Methode verwendet werden.
 * 
 * @see de.quasavik.core.connect.PingRequest
 */
public class ResponseToPingRequest extends Response
{
  /**
   * Konstruktor.
   * @param status Der Status der Antwort.
   * @param errorText Eine Beschreibung des Status. Muss nur fuer die Status ungleich 
   *   <code>ResponseStatus.OK</code> gesetzt werden.
   */
  public ResponseToPingRequest(ResponseStatus status, String errorText)
  {
    // Only status and error text; a non-OK status without an error text is rejected by the base
    // constructor.
    super(status, errorText);
  }
}
