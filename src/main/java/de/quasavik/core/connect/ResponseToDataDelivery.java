package de.quasavik.core.connect;

import de.quasavik.core.connect.document.DatMLResDocument;
import de.quasavik.core.connect.util.Contract;

/**
 * Diese Klasse wird in der Kommunikationsschnittstelle zum Kapseln der Antwort auf die Anfrage zum 
 * Uebertragen der Lieferung verwendet.
 * <br>
 * <br>Diese Klasse wird von der DeliveryRequest-Klasse zurueckgegeben.
 * 
 * @see de.quasavik.core.connect.DeliveryRequest#send()
 */
public class ResponseToDataDelivery extends Response 
{
  
  String entryStamp = null;
  DatMLResDocument protocol;
  
  /**
   * Konstruktor.
   * @param status Der Status der Antwort.
   * @param errorText Eine Beschreibung des Status. Muss nur fuer die Status ungleich 
   *   <code>ResponseStatus.OK</code> gesetzt werden.
   * @param entryStamp Der Eingangsstempel. Muss nur fuer den Status <code>ResponseStatus.OK</code> 
   *   gesetzt werden.
   * @param protocol Das Verarbeitungsprotokoll als <code>DatMLResDocument</code>-Objekt mit 
   *   bereits geladenem XML-Dokument. Muss nur fuer den Status 
   *   <code>ResponseStatus.NO_VALID_XML</code> gesetzt werden.
   */
  public ResponseToDataDelivery(ResponseStatus status, String errorText, String entryStamp, DatMLResDocument protocol)
  {
    super(status, errorText);
    
    // && binds tighter than ||. An OK response needs a stamp with at least one character; other
    // statuses may pass null or an empty string.
    Contract.verify(entryStamp != null && entryStamp.length() > 0 || !isOK(), "Kein Eingangsstempel angegeben");
    // Only NO_VALID_XML requires a protocol; every other status, OK included, may pass null.
    Contract.verify(!ResponseStatus.NO_VALID_XML.equals(getStatus()) 
      || (ResponseStatus.NO_VALID_XML.equals(getStatus()) && protocol != null), "Kein Protokoll angegeben");
    
    this.entryStamp = entryStamp;
    this.protocol = protocol;
  }
  
  /**
   * Liefert den Eingangsstempel.
   * 
   * @return Eingangsstempel der Lieferung.
   */
  public String getEntryStamp() throws IllegalStateException
  {
    // Not guarded by the status: on failure this returns whatever was passed in, possibly null.
    return entryStamp;
  }

  /**
   * Liefert das Verarbeitungsprotokoll als <code>DatMLResDocument</code>-Objekt mit 
   * bereits geladenem XML-Dokument. 
   * 
   * @return Das Verarbeitungsprotokoll als <code>DatMLResDocument</code>-Objekt mit 
   *   bereits geladenem XML-Dokument oder <code>null</code>, wenn es nicht gesetzt wurde.
   */
  public DatMLResDocument getProtocol()
  {
    // Not guarded by the status; null whenever no protocol was passed, which is allowed for every
    // status except NO_VALID_XML.
    return protocol;
  }
}
