package de.quasavik.core.connect;

import de.quasavik.core.connect.util.Contract;

/**
 * Die Basisklasse der Ruckgabewerte fuer Anfragen an die COREapp.
 * 
 * <p>
 * Die abgeleitete Klassen stellen sicher, dass folgende Bedingungen zutreffen:
 * <ul>
 * <li> Das Objekt muss immer ueber einen zum Ergebnis passenden Status verfuegen
 * <li> Die Ergebnisobjekte koennen nicht direkt instanziiert werden, sondern muessen
 * von {@link de.quasavik.core.connect.CoreCommunication} uebergeben werden.
 * </ul>
 * 
 * </p>
 */

public abstract class Response
{
  /**
   * Non-null once the constructor has run, so isOK() and getErrorText() can call equals on it
   * without a null test.
   */
  ResponseStatus status = null;
  String errorText = null;
 
  /**
   * Konstruktor.
   * @param status Der Status der Antwort.
   * @param errorText Eine Beschreibung des Status. Muss nur fuer die Status ungleich 
   *   <code>ResponseStatus.OK</code> gesetzt werden.
   */
  public Response(ResponseStatus status, String errorText)
  {
    Contract.verify(status != null, "Status ist nicht angegeben");
    // && binds tighter than ||. An OK status may come with or without text. Every other status
    // needs a non-null error text, though an empty string passes.
    Contract.verify(status.equals(ResponseStatus.OK) || (errorText != null)
      , "Kein Fehlertext angegeben");
    
    this.status = status;
    this.errorText = errorText;
  }
  
  /**
   * Liefert <code>true</code>, wenn die Anfrage erfolgreich abgearbeitet wurde. 
   * <br>Im Fehlerfall (<code>false</code>) muessen die Fehlernachricht und der Statuscode 
   * per <code>getErrorText</code> und <code>getStatus</code>-Methode abgerufen werden.
   *
   * @return <code>true</code>, wenn die Anfrage erfolgreich abgearbeitet wurde. 
   *  <br> <code>false</code>, wenn die Anfrage nicht erfolgreich abgearbeitet wurde.
   * @see de.quasavik.core.connect.ResponseToCheckDeliveryRequest
   * @see de.quasavik.core.connect.ResponseToDataDelivery
   * @see de.quasavik.core.connect.ResponseToGetCommonResourceRequest
   * @see de.quasavik.core.connect.ResponseToGetResourceRequest
   * @see de.quasavik.core.connect.ResponseToGetSurveysRequest
   * @see de.quasavik.core.connect.ResponseToProtocolRequest
   */
  public boolean isOK()
  {
    // ResponseStatus does not override equals and creates exactly one instance per code, so this
    // is an identity test against OK.
    return status.equals(ResponseStatus.OK);
  }

  /**
   * Liefert den Status der Antwort der COREapp (Fehlercodes oder Status OK).
   *
   * @return <code>ResponseStatus</code> - Konstante.
   * @see de.quasavik.core.connect.ResponseStatus
   */
  public ResponseStatus getStatus()
  {
    return status;
  }

  /**
   * Liefert die Beschreibung des Fehlerstatus von der COREapp.
   * 
   * @return Die Beschreibung des Fehlerstatus. Bei Status OK wird eine 
   *   IllegalStateException geworfen.
   * @throws IllegalStateException Wenn der Status OK ist.
   * @see de.quasavik.core.connect.ResponseToCheckDeliveryRequest
   * @see de.quasavik.core.connect.ResponseToDataDelivery
   * @see de.quasavik.core.connect.ResponseToGetCommonResourceRequest
   * @see de.quasavik.core.connect.ResponseToGetResourceRequest
   * @see de.quasavik.core.connect.ResponseToGetSurveysRequest
   * @see de.quasavik.core.connect.ResponseToProtocolRequest
   */
  public String getErrorText() throws IllegalStateException
  {
    // Callers must test isOK() first: on success there is no error text, and asking for it throws
    // rather than returning null.
    if (status.equals(ResponseStatus.OK))
    {
      throw new IllegalStateException("Es ist kein Fehler vorhanden");
    }
    
    return errorText;
  }
}
