package de.quasavik.core.connect;

/**
 * Diese Klasse dient zum Pruefen, ob die Kommunikationsschnittstelle zu der COREapp generell 
 * funktioniert.
 * <br>
 * <br>Diese Klasse muss in folgender Reihenfolge verwendet werden:
 * <ol>
 * <li> <code>PingRequest</code>-Objekt erstellen
 * <li> <b>execute</b>-Methode am <code>CoreCommunication</code>-Objekt aufrufen
 * <li> <b>isOK</b>-Methode am Rueckgabewert-Objekt aufrufen, um auf Fehler zu pruefen
 * </ol>
 * 
 * @see de.quasavik.core.connect.CoreCommunication#execute(de.quasavik.core.connect.Request)
 * @see de.quasavik.core.connect.ResponseToPingRequest#isOK()
 */
public class PingRequest extends Request
{

  /**
   * A ping carries no data, so check() never throws and the request is always complete.
   */
  @Override
  public void check() throws IncompleteRequestException
  {
    // Keine zusaetzlichen Daten erforderlich.
  }
}
