package de.quasavik.core.connect;

/**
 * Die Klasse zum Abfragen einer Liste aller Statistiken, fuer die der Benutzer berechtigt ist.
 * <br>
 * <br>Diese Klasse muss in folgender Reihenfolge verwendet werden:
 * <ol>
 * <li> <code>GetSurveysRequest</code>-Objekt erstellen
 * <li> <b>execute</b>-Methode am <code>CoreCommunication</code>-Objekt aufrufen
 * <li> <b>isOK</b>-Methode am Rueckgabewert-Objekt aufrufen, um auf Fehler zu pruefen
 * <li> <b>getSurveyList</b>-Methode am Rueckgabewert-Objekt aufrufen, um die Liste abzufragen
 * </ol>
 * 
 * @see de.quasavik.core.connect.CoreCommunication#execute(de.quasavik.core.connect.Request)
 * @see de.quasavik.core.connect.ResponseToGetSurveysRequest#getSurveyList()
 * @see de.quasavik.core.connect.ResponseToGetSurveysRequest#isOK()
 */
public class GetSurveysRequest extends Request
{
  /**
   * A survey list request carries no data of its own, so there is nothing to validate and this
   * method never throws.
   */
  public void check() throws IncompleteRequestException
  {
    // Keine zusaetzlichen Daten erforderlich.
  }
}
