package de.quasavik.core.connect;

import de.quasavik.core.connect.util.Contract;

import java.util.HashMap;

/**
 * Ein Objekt dieser Klassen kapselt alle vorhandenen Antwortcodes der COREapp-Kommunikationsschnittstelle.
 *
 * <p>
 * Ausserdem muessen die Antwortcodes genutzt werden, um den einzelnen Ruckgabewert-Klassen (die von jeder 
 * Anfrage zurueckgegeben werden), einen Status zurueckzugeben. Anhand des Statuswerts kann die Hoehe der Fehler 
 * ermittelt werden. Ausserdem wird hier ein Text uebergeben, der normalerweise angezeigt werden sollte. 
 * </p>
 *
 * <p>
 * Die Statuswerte sind bekommen bestimmte Kategorien:
 * <ul>
 * <li>0: Es ist kein Fehler aufgetreten.
 * <li>10er Statuswerte: Allgemeine Fehlercodes
 * <li>100er Statuswerte: Fehlercodes beim Einsenden der Lieferung an den gemeinsamen Dateneingang
 * <li>200er Statuswerte: Fehlercodes bei Anfrage des Eingangsprotokolls an den gemeinsamen Dateneingang
 * <li>300er Statuswerte: Fehlercodes bei der Abfrage von Ressourcen an den gemeinsamen Dateneingang
 * </ul>
 * </p>
 * 
 * @see de.quasavik.core.connect.Response#getStatus()
 */

public class ResponseStatus
{
  /**
   * Must be declared above the constants. Static fields initialize in textual order, and each
   * constant's constructor puts itself into this map, so the map has to exist first.
   */
  private static final HashMap values = new HashMap();
  
  /**
   * Codes group by range: 0 is success, 10-30 general, 100s delivery, 200s protocol retrieval,
   * 300s resource retrieval.
   */
  private int code;
  private String description;
  
  /**
   * Es ist kein Fehler aufgetreten.
   */
  public static final ResponseStatus OK = new ResponseStatus(0, "Es ist kein Fehler aufgetreten.");

  /**
   * Die Parameter bei den Befehlen zum Core-Server sind nicht korrekt.
   */
  public static final ResponseStatus BAD_REQUEST = new ResponseStatus(10, "Die Art und/oder Anzahl der uebermittelten Parameter waren nicht korrekt.");
  
  /**
   * Fehler bei der Authentifizierung am gemeinsamen Dateneingang.
   */
  public static final ResponseStatus LOGIN_ERROR = new ResponseStatus(20, "Bei der Authentifizierung am gemeinsamen Dateneingang ist ein Fehler aufgetreten.");
  
  /**
   * Die Antwort des gemeinsamen Dateneingangs konnte nicht verarbeitet werden.
   */
  public static final ResponseStatus BAD_RESPONSE = new ResponseStatus(30, "Die empfangene Antwort ist fehlerhaft und kann nicht weiterverarbeitet werden.");
  
  /**
   * Die Daten konnten bei der Lieferung nicht verarbeitet werden.
   */
  public static final ResponseStatus FILE_RECEIVE_ERROR = new ResponseStatus(100, "Die uebermittelten Daten konnten nicht verarbeitet werden.");
  
  /**
   * Die eingesendeten Daten sind kein XML-Dokument.
   */
  public static final ResponseStatus NO_VALID_XML = new ResponseStatus(110, "Die uebermittelten Daten sind kein gueltiges XML-Dokument.");
  
  /**
   * Die Antwort mit einem Statuswert, wenn das Pruefprotokoll zu dem Eingangsstempel
   * nicht verfuegbar ist.
   */
  public static final ResponseStatus RES_NOT_AVAILABLE = new ResponseStatus(200, "Fuer die angegebene Datenlieferung ist kein Pruefprotokoll vorhanden.");

  /**
   * Die Antwort, wenn die Version des Formats DatML/RES nicht mehr unterstuetzt wird.
   */
  public static final ResponseStatus RES_FORMAT_ERROR = new ResponseStatus(210, "Die angegebene Version des Formats DatML/RES wird nicht (mehr) unterstuetzt.");

  /**
   * Die Antwort, wenn die Datenlieferung nicht dem Absender zugeordnet ist.
   */
  public static final ResponseStatus RES_INVALID_ID = new ResponseStatus(220, "Dem gesendeten Eingangsstempel ist keine Datenlieferung des Absenders zugeordnet.");

  /**
   * Keine Ressource vorhanden.
   */
  public static final ResponseStatus RESOURCE_NOT_AVAILABLE = new ResponseStatus(300, "Fuer die angegebenen Parameter ist keine entsprechende Ressource vorhanden.");
  
  /**
   * Keine neuere Ressource vorhanden.
   */
  public static final ResponseStatus RESOURCE_UPTODATE = new ResponseStatus(320, "Fuer die angegebenen Parameter liegt keine aktuellere als die lokal vorhandene Ressource vor.");

  /**
   * Keine Ressource fuer statId vorhanden.
   */
  public static final ResponseStatus NO_RESOURCE_FOR_STAT_ID = new ResponseStatus(330, "Keine Ressource f\u00fcr StatistikId vorhanden.");
  
  /**
   * Keine Ressource fuer Berichtszeitraumtyp vorhanden.
   */
  public static final ResponseStatus NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE = new ResponseStatus(340, "Keine Ressource f\u00fcr Berichtszeitraumtyp vorhanden.");
  
  /**
   * Keine Ressource fuer Berichtszeitraum vorhanden.
   */
  public static final ResponseStatus NO_RESOURCE_FOR_REPORTING_PERIOD = new ResponseStatus(350, "Keine Ressource f\u00fcr Berichtszeitraum vorhanden.");
  
  /**
   * Keine Ressource fuer Berichtsempfaenger vorhanden.
   */
  public static final ResponseStatus NO_RESOURCE_FOR_COLLECTOR = new ResponseStatus(360, "Keine Ressource f\u00fcr Berichtsempf\u00e4nger vorhanden.");
  
  /**
   * Liefert das ResponseStatus-Objekt des entsprechenden Codes
   * @param code Code des zu liefernden ResponseStatus-Objekts
   * @return Liefert das ResponseStatus-Objekt des entsprechenden Codes
   */
  public static final ResponseStatus getInstance(int code)
  {
    // Only codes created by the constants in this class are registered. For example, 320 yields
    // RESOURCE_UPTODATE, while 310 is not in the map and fails the verification.
    Integer key = new Integer(code);
    Contract.verify(values.containsKey(key), "Ungueltiger Statuscode!");
    
    // Returns the shared instance, so the result can be compared with == or equals against the
    // constants.
    return (ResponseStatus)values.get(key);
  }
  
  /**
   * Liefert den ResponseStatus als Code
   * @return Liefert den ResponseStatus als Code
   */
  public int getCode()
  {
    return code;
  }

  /**
   * Liefert den ResponseStatus als Nachricht
   * @return Liefert den ResponseStatus als Nachricht
   */
  public String getMessage()
  {
    return description;
  }
  
  /**
   * Liefert den ResponseStatus als Nachricht inkl. des ResponseStatus als Code
   * @return Liefert den ResponseStatus als Nachricht inkl. des ResponseStatus als Code
   */
  public String toString()
  {
    // For example, RESOURCE_NOT_AVAILABLE prints its description followed by " (Fehlercode 300)".
    return getMessage() + " (Fehlercode " + getCode() + ")";
  }
  
  /**
   * Konstruktor
   * @param code Code des ResponseStatus
   * @param description Beschreibung des ResponseStatus
   */
  private ResponseStatus(int code, String description)
  {
    // Private constructor: the constants above are the only instances, which is why identity
    // comparison is enough.
    this.code = code;
    this.description = description;
    // Registers under the numeric code. A second constant with the same code would overwrite the
    // first in the map, and getInstance would then return only the later one.
    values.put(new Integer(code), this);
  }
}
