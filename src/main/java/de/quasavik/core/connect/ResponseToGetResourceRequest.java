package de.quasavik.core.connect;

import de.quasavik.core.resource.util.ResourceResponse;

/**
 * Diese Klasse wird zum Kapseln der Antwort einer Anfrage zum Abholen einer Ressource sowohl bei 
 * Ressourcen fuer die beteiligten Dienststellen als auch fuer das Statistische Bundesamt 
 * benutzt.
 * 
 * @see de.quasavik.core.connect.GetCommonResourceRequest
 * @see de.quasavik.core.connect.GetSurveyBasicfileRequest
 * @see de.quasavik.core.connect.GetSurveyIndexfileRequest
 * @see de.quasavik.core.connect.GetSurveyLabelfileRequest
 */
public class ResponseToGetResourceRequest extends Response implements ResourceResponse
{
  private byte[] resourceData;
  private String resourceId;
  private String charset;
  private String fileName;

  /**
   * Konstruktor.
   * @param status Der Status der Antwort.
   * @param errorText Eine Beschreibung des Status. Muss nur fuer die Status ungleich 
   *   <code>ResponseStatus.OK</code> gesetzt werden.
   * @param resourceId Die ID der Ressource. Muss nur fuer den Status <code>ResponseStatus.OK</code> 
   *   gesetzt werden.
   * @param resourceData Die Ressource(Dateiinhalt) als Byte-Array. Muss nur fuer den Status 
   *   <code>ResponseStatus.OK</code> gesetzt werden.
   * @param charset Der Zeichensatz der Datei mit der Ressource oder <code>null</code>, wenn kein 
   *   Zeichensatz bekannt ist.
   * @param fileName Der Name der Ressource oder <code>null</code>, wenn kein Dateiname verfuegbar 
   *   ist.
   */
  public ResponseToGetResourceRequest(ResponseStatus status, String errorText, String resourceId, byte[] resourceData, String charset, String fileName)
  {
    // Stores the values without validation; per the constructor documentation, charset and
    // fileName may be null even on success.
    super(status, errorText);
    
    this.resourceId = resourceId;
    this.resourceData = resourceData;
    this.charset = charset;
    this.fileName = fileName;
  }
  
  /* (non-Javadoc)
   * @see de.quasavik.core.resource.util.ResourceResponse#getResourceId()
   */
  public String getResourceId()
  {
    // All data getters throw IllegalStateException for any status other than OK, including
    // RESOURCE_UPTODATE.
    if (!isOK())
    {
      throw new IllegalStateException("RessourceId der Ressource nicht verf\u00fcgbar");
    }
    return resourceId;
  }

  /* (non-Javadoc)
   * @see de.quasavik.core.resource.util.ResourceResponse#getResourceData()
   */
  public byte[] getResourceData()
  {
    if (!isOK())
    {
      throw new IllegalStateException("Daten der Ressource nicht verf\u00fcgbar");
    }
    // Returns the stored array itself, the same one the constructor received.
    return resourceData;
  }
  
  public String getCharset()
  {
    if (!isOK())
    {
      throw new IllegalStateException("Zeichensatz der Ressource nicht verf\u00fcgbar");
    }
    // May be null even when OK, meaning no charset is known.
    return charset;
  }

  public String getFileName()
  {
    if (!isOK())
    {
      throw new IllegalStateException("Dateiname der Ressource nicht verf\u00fcgbar");
    }
    // May be null even when OK, meaning no file name is available.
    return fileName;
  }
  
  public boolean getResourceIsUpToDate()
  {
    // Never throws; use this to recognise RESOURCE_UPTODATE, since the getters above refuse that
    // status.
    return ResponseStatus.RESOURCE_UPTODATE.equals(getStatus());
  }
}
