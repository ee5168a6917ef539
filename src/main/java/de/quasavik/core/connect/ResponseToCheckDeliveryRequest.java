package de.quasavik.core.connect;

import de.quasavik.core.connect.document.DatMLResDocument;
import de.quasavik.core.connect.util.Contract;

/**
 * Die Klasse, in der die vollstaendige Antwort auf eine <code>ProtocolRequest</code>-Anfrage 
 * enthalten ist.
 * 
 * <p>
 * Das Dokument mit dem Pruefprotokoll wird als <code>DatMLResDocument</code>-Objekt gespeichert.
 * </p>
 * 
 * @see de.quasavik.core.connect.ResponseToProtocolRequest
 * @see de.quasavik.core.connect.ResponseToDataDelivery
 */

public class ResponseToCheckDeliveryRequest extends Response
{
  private DatMLResDocument protocol;

  /**
   * Konstruktor.
   * @param status Der Status der Antwort.
   * @param errorText Eine Beschreibung des Status. Muss nur fuer die Status ungleich 
   *   <code>ResponseStatus.OK</code> gesetzt werden.
   * @param protocol Das Verarbeitungsprotokoll als <code>DatMLResDocument</code>-Objekt mit 
   *   bereits geladenem XML-Dokument. Muss nur fuer den Status <code>ResponseStatus.OK</code> 
   *   gesetzt werden.
   */
  public ResponseToCheckDeliveryRequest(ResponseStatus status, String errorText, DatMLResDocument protocol)
  {
    // The base constructor validates status and error text first, so isOK() below reads an already
    // checked status.
    super(status, errorText);
    
    // A protocol is required only for a successful response; on failure it may be null.
    Contract.verify(protocol != null || !isOK(), "Kein Protokoll angegeben");
    
    this.protocol = protocol;
  }
  
  /**
   * Liefert das Verarbeitungsprotokoll als <code>DatMLResDocument</code>-Objekt mit 
   * bereits geladenem XML-Dokument. 
   * 
   * @return Das Verarbeitungsprotokoll als <code>DatMLResDocument</code>-Objekt mit 
   *   bereits geladenem XML-Dokument.
   * @throws IllegalStateException Wenn die Anfrage fehlschlug.
   */
  public DatMLResDocument getProtocol()
  {
    if (!isOK())
    {
      // Getter is guarded by the status, so a failed response never hands out its possibly null
      // protocol.
      throw new IllegalStateException("Protokoll nicht verfuegbar, da Anfrage fehlerhaft war");
    }
    
    return protocol;
  }
}
