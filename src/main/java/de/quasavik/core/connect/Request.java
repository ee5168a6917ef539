package de.quasavik.core.connect;

/**
 * Die abstrakte Basisklasse fuer alle Anfragen an die COREapp.
 *
 * @see de.quasavik.core.connect.ProtocolRequest
 * @see de.quasavik.core.connect.GetSurveysRequest
 * @see de.quasavik.core.connect.DeliveryRequest
 * @see de.quasavik.core.connect.GetSurveyBasicfileRequest
 * @see de.quasavik.core.connect.GetSurveyIndexfileRequest
 * @see de.quasavik.core.connect.GetSurveyLabelfileRequest
 */
public abstract class Request
{
  /**
   * Konstruktor.
   */
  public Request()
  {
  }
  
  /**
   * Prueft, ob die Angaben der Anfrage vollstaendig sind.
   * @throws IncompleteRequestException Wenn die Angaben unvollstaendig sind.
   */
  public abstract void check() throws IncompleteRequestException;
}
