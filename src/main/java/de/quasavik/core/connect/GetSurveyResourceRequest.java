package de.quasavik.core.connect;

import de.quasavik.core.connect.transfer.CoreCommunicationInterface;
import de.quasavik.core.connect.util.Converter;
import de.quasavik.core.resource.ResourceType;

/**
 * Diese Klasse wird intern von den fuer die Abfrage der Ressourcen benutzten Klassen verwendet.
 */
public abstract class GetSurveyResourceRequest extends Request
{
  /**
   * The type is not stored here; each subclass supplies it through getResourceType(), and check()
   * tests it first.
   */
  protected String statId;
  protected String collector;
  protected String referencePeriod;
  protected String currentResourceId;

  /**
   * Konstruktor.
   * @param statId Die ID der Statistik.
   * @param collector Der Name des Empfaengers.
   * @param year Das Jahr des Referenzzeitraums.
   * @param interpreter Der Interpreter des Referenzzeitraums.
   * @param period Die Periode des Referenzzeitraums.
   * @param currentResourceId Die ID der vorhandenen Ressource.
   * @throws IllegalArgumentException Wenn die Angaben zum Referenzzeitraum ungueltig sind.
   */
  public GetSurveyResourceRequest(String statId, String collector, String year, String interpreter, String period, String currentResourceId)
      throws IllegalArgumentException
  {
    // Builds the reference-period ID from year, interpreter and period; an invalid combination
    // ends construction with IllegalArgumentException before any field is set.
    this(statId, collector, Converter.convertBzrToTimeId(year, interpreter, period), currentResourceId);
  }
  
  /**
   * Konstruktor.
   * @param statId Die ID der Statistik.
   * @param collector Der Name des Empfaengers.
   * @param referencePeriod Die ID des Referenzzeitraums.
   * @param currentResourceId Die ID der vorhandenen Ressource.
   */
  public GetSurveyResourceRequest(String statId, String collector, String referencePeriod, String currentResourceId)
  {
    // Nothing is validated here, so null or malformed values are stored as given and are reported
    // only when check() runs.
    this.statId = statId;
    this.collector = collector;
    this.referencePeriod = referencePeriod;
    this.currentResourceId = currentResourceId;
  }
  
  public String getStatId()
  {
    return statId;
  }

  public String getCollector()
  {
    return collector;
  }

  public String getReferencePeriod()
  {
    return referencePeriod;
  }
  
  public String getCurrentResourceId()
  {
    return currentResourceId;
  }
 
  /**
   * Liefert den Ressourcetyp der anzufragenden Ressource.
   * @return Der Ressourcetyp der anzufragenden Ressource.
   */
  public abstract ResourceType getResourceType();
  
  /**
   * Prueft, ob die Angaben zum Abfragen einer Ressource vollstaendig sind.
   * @throws IncompleteRequestException Wenn die Angaben unvollstaendig oder fehlerhaft sind.
   */
  public void check() throws IncompleteRequestException
  {
    // Ressourcetyp
    ResourceType resourceType = getResourceType();
    // A missing type ends the check before any field value is inspected, so the field checks below
    // always run with a known resource type.
    if (resourceType == null)
    {
      throw new IncompleteRequestException("Kein Ressourcetyp angegeben.");
    }
    
    // StatID
    CoreCommunicationInterface.checkStatisticID(statId);
    // Berichtsempfaenger
    CoreCommunicationInterface.checkCollector(collector);
    // Berichtszeitraum
    CoreCommunicationInterface.checkReferencePeriod(referencePeriod);
    // Ressource-ID
    CoreCommunicationInterface.checkResourceID(currentResourceId);
  }
}
