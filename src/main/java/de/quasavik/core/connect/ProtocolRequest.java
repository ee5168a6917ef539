package de.quasavik.core.connect;

import de.quasavik.core.connect.transfer.CoreCommunicationInterface;
import de.quasavik.core.connect.util.Contract;

/**
 * Diese Klasse wird zum Abfragen des Verarbeitungsprotokolls einer Datenlieferung ueber den 
 * Eingangsstempel der Lieferung benutzt. 
 * <br>
 * <br>Diese Klasse muss in folgender Reihenfolge verwendet werden:
 * <ol>
 * <li> <code>ProtocolRequest</code>-Objekt erstellen
 * <li> Setzen des Eingangsstempels (<code>setEntryStamp</code>-Methode)
 * <li> <b>execute</b>-Methode am <code>CoreCommunication</code>-Objekt aufrufen
 * <li> <b>isOK</b>-Methode am Rueckgabewert-Objekt aufrufen, um auf Fehler zu pruefen
 * <li> <b>getProtocol</b>-Methode am Rueckgabewert-Objekt aufrufen, um das 
 *    <code>DatMLResDocument</code>-Objekt mit dem Protokoll zu erhalten
 * </ol>
 * 
 * @see de.quasavik.core.connect.CoreCommunication#execute(de.quasavik.core.connect.Request)
 * @see de.quasavik.core.connect.ProtocolRequest#setEntryStamp(String)
 * @see de.quasavik.core.connect.ResponseToProtocolRequest#getProtocol()
 * @see de.quasavik.core.connect.ResponseToProtocolRequest#isOK()
 */
public class ProtocolRequest extends Request
{

  /**
   * Stays null after the no-argument constructor until setEntryStamp is called; check() is where a
   * stamp that was never set gets reported.
   */
  String entryStamp = null;
  /**
   * null stands for the newest DatML/RES version; it is never replaced by a concrete version here.
   */
  String datMLRESVersion = null;

  /**
   * Konstruktor.
   */
  public ProtocolRequest()
  {
  }
  
  /**
   * Konstruktor.
   * @param entryStamp Der Eingangsstempel der Datenlieferung, deren Protokoll abgefragt werden 
   *   soll.
   */
  public ProtocolRequest(String entryStamp)
  {
    // Goes through the setter so that this constructor enforces the same non-null, non-empty rule.
    setEntryStamp(entryStamp);
  }
  
  /**
   * Liefert den Eingangsstempel der Datenlieferung, deren Protokoll abgefragt werden soll.
   * @return Der Eingangsstempel der Datenlieferung, deren Protokoll abgefragt werden soll.
   */
  public String getEntryStamp()
  {
    return entryStamp;
  }

  /**
   * Setzt den Eingangsstempel der Datenlieferung, deren Protokoll abgefragt werden soll.
   * @param entryStamp Der Eingangsstempel der Datenlieferung, deren Protokoll abgefragt werden 
   *   soll.
   */
  public void setEntryStamp(String entryStamp)
  {
    // The null test comes before the length test because only a non-null stamp can be asked for
    // its length.
    Contract.verify(entryStamp != null, "Eingangsstempel nicht angegeben");
    Contract.verify(entryStamp.length() > 0, "Eingangsstempel ist leer");
    this.entryStamp = entryStamp;
  }
  
  /**
   * Liefert die erwartete Version des DatML/RES-Formats.
   * <br>Wird keine Version angegeben, wird die neueste Version des Formats angenommen.
   * @return Die erwartete Version des DatML/RES-Formats oder <code>null</code>, wenn es auf die 
   *   neueste Version gesetzt ist.
   */
  public String getDatMLResVersion()
  {
    return datMLRESVersion;
  }
  
  /**
   * Setzt die erwartete Version des DatML/RES-Formats.
   * <br>Wird keine Version angegeben, wird die neueste Version des Formats angenommen.
   * @param version Die erwartete Version des DatML/RES-Formats oder <code>null</code>, wenn es auf 
   *   die neueste Version gesetzt werden soll.
   */
  public void setDatMLResVersion(String version)
  {
    // Accepts null without a check, because null means the newest format version.
    datMLRESVersion = version;
  }

  /* (non-Javadoc)
   * @see de.quasavik.core.connect.Request#check()
   */
  public void check() throws IncompleteRequestException
  {
    // Eingangsstempel
    CoreCommunicationInterface.checkEntryStamp(entryStamp);
    
    // DatMLResVersion
    CoreCommunicationInterface.checkDatMLRESVersion(datMLRESVersion);
  }
}
