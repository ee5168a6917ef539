/*
 * Requests a common resource through multipart text parts and turns the answer into a
 * ResponseToGetCommonResourceRequest. addParts reads the GetCommonResourceRequest from the
 * inherited getRequest() and adds the resource type id plus two optional fields. On OK,
 * getResponse reads resource metadata from X- headers and the resource bytes from the entity; any
 * exception while doing so becomes BAD_RESPONSE. Other statuses pass the body through as the error
 * text.
 */
package de.quasavik.core.connect.transfer.https;

import de.quasavik.core.connect.GetCommonResourceRequest;
import de.quasavik.core.connect.Response;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.ResponseToGetCommonResourceRequest;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.ClientLogger;
import de.quasavik.core.resource.ResourceType;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

/**
 * Implementierung der Verarbeitung der Anfragen 'GetCommonResourceRequest' ueber HTTPS-POST.
 */
public class HttpsGetCommonResourceRequestHandler extends HttpsRequestHandler {

  /**
   * Im Response nur optional enthalten.
   * Der Wert enthaelt den Namen der Hauptdatei der Ressource.
   */
  protected static final String RESPONSE_COMMON_RESOURCE_MAIN_FILENAME = "X-MainFileName";

  private static final ClientLogger LOG =
    ClientLogger.getLogger(HttpsGetCommonResourceRequestHandler.class);

  /**
   * Konstruktor.
   * @param request Anfrage, die bearbeitet werden soll.
   * @param config Konfigurationsdaten des Clients.
   */
  public HttpsGetCommonResourceRequestHandler(final GetCommonResourceRequest request,
                                        final ClientConfig config) {
    super(request, config);
  }

  @Override
  public String getActionValue() {
    // Fixed action value for common-resource requests.
    return "get_common_res_connect";
  }

  @Override
  public void addParts(final Map<String, ContentBody> partList) {
    GetCommonResourceRequest resourceRequest =
      (GetCommonResourceRequest) getRequest();

    ResourceType resourceType =
      resourceRequest.getResourceType();

    // The numeric type id is sent rather than the ResourceType itself; for example, an id of 3
    // becomes the text "3".
    int resourceTypeId = resourceType.getTypeId();

    LOG.trace("resource_type"
      + "="
      + resourceTypeId);

    try {
      partList.put("resource_type",
        new StringBody(String.valueOf(resourceTypeId)));
    } catch (UnsupportedEncodingException e) {
      // StringBody(String) declares UnsupportedEncodingException; it is rethrown unchecked because
      // addParts declares no checked exceptions.
      throw new RuntimeException(e);
    }

    String datMlRawVersion = resourceRequest.getDatMlRawVersion();
    // datml_raw_version and current_resource_id are optional: a null value omits the part
    // entirely.
    if (datMlRawVersion != null) {
      LOG.trace("datml_raw_version"
        + "="
        + datMlRawVersion);
      try {
        partList.put("datml_raw_version",
          new StringBody(datMlRawVersion));
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    }

    String currentResourceId = resourceRequest.getCurrentResourceId();
    if (currentResourceId != null) {
      LOG.trace("current_resource_id"
        + "="
        + currentResourceId);
      try {
        partList.put("current_resource_id",
          new StringBody(currentResourceId));
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    }

  }

  @Override
  public Response getResponse(HttpResponse httpResponse) {
    ResponseToGetCommonResourceRequest response;
    ResponseStatus responseStatus = getResponseStatus(httpResponse);
    if (ResponseStatus.OK.equals(responseStatus)) {

      try {
        // X-ResourceId is required: if it is absent, getFirstHeader returns null and getValue
        // throws, which the catch below turns into BAD_RESPONSE.
        Header resourceIdHeader =
          httpResponse.getFirstHeader("X-ResourceId");
        String resourceId = resourceIdHeader.getValue();

        // X-FileName, X-Charset and X-MainFileName are optional and stay null when missing.
        String fileName = null;
        Header fileNameHeader =
          httpResponse.getFirstHeader("X-FileName");
        if (fileNameHeader != null) {
          fileName = fileNameHeader.getValue();
        }

        String charset = null;
        Header charsetHeader =
          httpResponse.getFirstHeader("X-Charset");
        if (charsetHeader != null) {
          charset = charsetHeader.getValue();
        }

        String mainFileName = null;
        Header mainFileNameHeader =
          httpResponse.getFirstHeader(HttpsGetCommonResourceRequestHandler.RESPONSE_COMMON_RESOURCE_MAIN_FILENAME);
        if (mainFileNameHeader != null) {
          mainFileName = mainFileNameHeader.getValue();
        }

        HttpEntity entity = httpResponse.getEntity();
        // Reads the whole entity into memory as the resource content.
        byte[] data = EntityUtils.toByteArray(entity);

        response =
          new ResponseToGetCommonResourceRequest(responseStatus, null, resourceId, data,
            charset, fileName, mainFileName);

      } catch (Exception e) {
        LOG.error("Fehler beim Lesen der Ressourcedaten", e);
        // Any exception above yields BAD_RESPONSE with the exception message and all resource
        // fields null.
        response =
          new ResponseToGetCommonResourceRequest(ResponseStatus.BAD_RESPONSE, e
            .getMessage(), null, null, null, null, null);
      }

    } else {
      // Non-OK statuses carry the raw body as the message, with every resource field null.
      String responseBody = getResponseBody(httpResponse);

      response =
        new ResponseToGetCommonResourceRequest(responseStatus, responseBody, null, null, null,
          null, null);
    }

    return response;
  }

}
