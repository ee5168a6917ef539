package de.quasavik.core.connect;

import java.util.List;

/**
 * Die Ruckgabewert-Klasse von <code>GetSurveysRequest</code>.
 * <br>
 * <br>Diese Klasse enthaelt die Liste aller Statistiken, fuer die der Benutzer berechtigt ist.
 * 
 * @see de.quasavik.core.connect.GetSurveysRequest
 */
public class ResponseToGetSurveysRequest extends Response
{
  private List surveyList;

  /**
   * Konstruktor.
   * @param status Der Status der Antwort.
   * @param errorText Eine Beschreibung des Status. Muss nur fuer die Status ungleich 
   *   <code>ResponseStatus.OK</code> gesetzt werden.
   * @param surveyList Eine Liste von Objekten vom Typ 
   *   <code>de.quasavik.core.connect.document.DatMLSurveyListEntry</code>. Muss nur fuer den Status 
   *   <code>ResponseStatus.OK</code> gesetzt werden.
   */
  public ResponseToGetSurveysRequest(ResponseStatus status, String errorText, List surveyList)
  {
    super(status, errorText);
    
    // Not validated: an OK response may hold a null list, and a failed one may hold a list.
    this.surveyList = surveyList;
  }

  /**
   * Liefert eine Liste von Objekten vom Typ 
   * <code>de.quasavik.core.connect.document.DatMLSurveyListEntry</code>.
   * 
   * @return Eine Liste von Objekten vom Typ 
   *   <code>de.quasavik.core.connect.document.DatMLSurveyListEntry</code>.
   */
  public List getSurveyList()
  {
    // Not guarded by the status, so on failure this returns whatever was passed in, possibly null.
    // The raw list's elements are not type-checked.
    return surveyList;
  }
}
