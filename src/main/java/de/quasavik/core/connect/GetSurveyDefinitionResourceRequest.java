package de.quasavik.core.connect;

import de.quasavik.core.resource.ResourceType;

/**
 * All fields and checks come from GetSurveyResourceRequest. This class only fixes the resource
 * type the request carries.
 */
public class GetSurveyDefinitionResourceRequest extends
    GetSurveyResourceRequest {

  /**
   * 
   * @param statId
   *          Eingabe für die Eigenschaft Statistik-ID
   * @param collector
   *          Eingabe für die Eigenschaft Erheber
   * @param year
   *          Eingabe für die Eigenschaft Jahr
   * @param interpreter
   *          Eingabe für die Eigenschaft Interpreter
   * @param period
   *          Eingabe für die Eigenschaft Zeitraum
   * @param currentResourceId
   *          Eingabe für die Eigenschaft aktuelle Ressource-ID
   *          <p>
   *          Falls angegeben, wird der Inhalt auf Aktualität geprüft. Der
   *          Server gibt nur bei Nichtübereinstimmung der übergebenen ID mit
   *          der Ressource-ID des aktuellen Datenbestands auf dem Server einen
   *          Inhalt zurück, ansonsten ist das Feld "currentResourceAvailable"
   *          in der Antwort auf "true" gesetzt.
   *          </p>
   *          <p>
   *          Wird die Ressource-ID nicht angegeben (null), so wird ein
   *          neuester Datenbestand zurückgegeben und das Feld
   *          "currentResourceAvailable" in der Antwort ist auf "false" gesetzt.
   *          </p>
   * @throws IllegalArgumentException
   *           Beliebige Übergabeparameter (ausser currentResourceId) sind
   *           null,aber currentResourceId ist nicht null
   */
  public GetSurveyDefinitionResourceRequest(String statId, String collector,
      String year, String interpreter, String period, String currentResourceId)
      throws IllegalArgumentException {
    // In this form, year, interpreter and period are passed separately. Validation of the
    // combination is left to the superclass.
    super(statId, collector, year, interpreter, period, currentResourceId);
  }

  /**
   * @param statId
   *          Eingabe für die Eigenschaft Statistik-ID
   * @param collector
   *          Eingabe für die Eigenschaft Erheber
   * @param referencePeriod
   *          Eingabe für die Eigenschaft referencePeriod
   * @param currentResourceId
   *          Eingabe für die Eigenschaft aktuelle Ressource-ID
   *          <p>
   *          Falls angegeben, wird der Inhalt auf Aktualität geprüft. Der
   *          Server gibt nur bei Nichtübereinstimmung der übergebenen ID mit
   *          der Ressource-ID des aktuellen Datenbestands auf dem Server einen
   *          Inhalt zurück, ansonsten ist das Feld "currentResourceAvailable"
   *          in der Antwort auf "true" gesetzt.
   *          </p>
   *          <p>
   *          Wird die Ressource-ID nicht angegeben (null), so wird ein
   *          neuester Datenbestand zurückgegeben und das Feld
   *          "currentResourceAvailable" in der Antwort ist auf "false" gesetzt.
   *          </p>
   */
  public GetSurveyDefinitionResourceRequest(String statId, String collector,
      String referencePeriod, String currentResourceId) {
    // In this form, a single referencePeriod is passed instead of year, interpreter and period.
    super(statId, collector, referencePeriod, currentResourceId);
  }

  /**
   * Gibt an, welche Art von Ressource angefragt wird.
   * 
   * @return eine Konstante, die den angefragten Ressourcetyp angibt.
   */
  @Override
  public ResourceType getResourceType() {
    // The type sent is TYPE_DATML_SDF. This constant, not the class name, decides which resource
    // is requested.
    return ResourceType.TYPE_DATML_SDF;
  }

}
