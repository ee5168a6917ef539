/*
 * Holds the answer to a common-resource query. The base Response checks status and error text, and
 * this class stores the resource id, bytes, charset, file name and main file name. Each of those
 * getters throws IllegalStateException unless the status is OK, so callers should test isOK or
 * getResourceIsUpToDate first.
 */
package de.quasavik.core.connect;

import de.quasavik.core.resource.util.ResourceResponse;

/**
 * Die Ruckgabewert-Klasse von <code>GetCommonResourceRequest</code>.
 * 
 * @see de.quasavik.core.connect.GetCommonResourceRequest
 */
public class ResponseToGetCommonResourceRequest extends Response implements ResourceResponse
{
  private byte[] resourceData;
  private String resourceId;
  private String charset;
  private String fileName;
  private String mainFileName;
  
  /**
   * Konstruktor.
   */
  public ResponseToGetCommonResourceRequest(ResponseStatus status, String errorText, String resourceId, byte[] resourceData, String charset, String fileName, String mainFileName)
  {
    // Fails through Contract if status is null, or if errorText is null for a non-OK status.
    super(status, errorText);
    
    // Nothing here is null-checked, so an OK response may still return null fields.
    this.resourceId = resourceId;
    this.resourceData = resourceData;
    this.charset = charset;
    this.fileName = fileName;
    this.mainFileName = mainFileName;
  }
  
  /* (non-Javadoc)
   * @see de.quasavik.core.resource.util.ResourceResponse#getResourceId()
   */
  public String getResourceId()
  {
    if (!isOK())
    {
      throw new IllegalStateException("RessourceId der allgemeinen Ressource nicht verf\u00fcgbar");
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
      throw new IllegalStateException("Daten der allgemeinen Ressource nicht verf\u00fcgbar");
    }
    return resourceData;
  }
  
  public String getCharset()
  {
    if (!isOK())
    {
      throw new IllegalStateException("Zeichensatz der allgemeinen Ressource nicht verf\u00fcgbar");
    }
    return charset;
  }

  public String getFileName()
  {
    if (!isOK())
    {
      throw new IllegalStateException("Dateiname der allgemeinen Ressource nicht verf\u00fcgbar");
    }
    return fileName;
  }
  
  public String getMainFileName()
  {
    if (!isOK())
    {
      throw new IllegalStateException("Haupt-Dateiname der allgemeinen Ressource nicht verf\u00fcgbar");
    }
    return mainFileName;
  }  
  
  /**
   * Needs no OK status; for RESOURCE_UPTODATE (320) isOK is false, so the data getters above
   * throw.
   */
  public boolean getResourceIsUpToDate()
  {
    return ResponseStatus.RESOURCE_UPTODATE.equals(getStatus());
  }
}
