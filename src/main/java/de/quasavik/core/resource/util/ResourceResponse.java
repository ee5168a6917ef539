package de.quasavik.core.resource.util;

import de.quasavik.core.connect.ResponseStatus;

/**
 * Enthaelt die fuer das Storing noetigen Daten: ResourceId, ResourceData, ResourceResponseStatus.
 */
public interface ResourceResponse {

  /**
   * Returns the ResponseStatus.
   *
   * @return ResponseStatus.
   */
  public ResponseStatus getStatus();

  /**
   * Returns the resource id.
   *
   * @return resource id
   */
  public String getResourceId();

  /**
   * Returns the resource data.
   *
   * @return resource data
   */
  public byte[] getResourceData();

  /**
   * Returns the error text of this request.
   *
   * @return error text
   * @throws IllegalStateException
   *           Wird von der Implementierung bei falschem getStatus geworfen (bspw. if OK).
   */
  public String getErrorText() throws IllegalStateException;

}
