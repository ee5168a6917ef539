package de.quasavik.core.connect;

import de.quasavik.core.connect.document.DatMLResDocument;
import de.quasavik.core.connect.util.Contract;

/**
 * Die Klasse, in der die vollstaendige Antwort auf eine <code>ProtocolRequest</code>-Anfrage 
 * enthalten ist.
 * <br>
 * <br>Das Dokument mit dem Protokoll wird als <code>DatMLResDocument</code>-Objekt gespeichert.
 * 
 * @see de.quasavik.core.connect.ProtocolRequest
 */
public class ResponseToProtocolRequest extends Response
{
  
  DatMLResDocument protocol;
  
  /**
   * Konstruktor.
   * @param status Der Status des der Abfrage.
   * @param errorText Die von der COREapp zurueckgegebene Fehlermeldung.  Muss nur fuer den Status 
   *   ungleich <code>ResponseStatus.OK</code> gesetzt werden.
   * @param protocol Das Eingangsprotokoll als <code>DatMLResDocument-Objekt</code>. 
   *   Muss nur fuer den Status <code>ResponseStatus.OK</code> gesetzt werden.
   */
  public ResponseToProtocolRequest(ResponseStatus status, String errorText, DatMLResDocument protocol)
  {
    super(status, errorText);
    
    Contract.verify(protocol != null && protocol.isDocumentSet() || !isOK(), "Kein Verarbeitungsprotokoll angegeben");
    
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
  public DatMLResDocument getProtocol() throws IllegalStateException
  {
    if (!isOK())
    {
      throw new IllegalStateException("Protokoll nicht verfuegbar, da Anfrage fehlerhaft war");
    }
    
    return protocol;
  }
}
