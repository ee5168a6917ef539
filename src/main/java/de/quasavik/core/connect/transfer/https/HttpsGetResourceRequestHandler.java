/*
 * Requests a survey resource through multipart text parts and turns the answer into a
 * ResponseToGetResourceRequest. addParts reads the GetSurveyResourceRequest from the inherited
 * getRequest(). It always adds the resource type id, statistic id, collector and reporting period,
 * and adds the current resource id only when it is set. On OK, getResponse reads the resource id,
 * file name and charset from X- headers and the bytes from the entity. Any exception there becomes
 * BAD_RESPONSE, and other statuses pass the body through as the error text.
 */
package de.quasavik.core.connect.transfer.https;

import de.quasavik.core.connect.GetSurveyResourceRequest;
import de.quasavik.core.connect.Response;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.ResponseToGetResourceRequest;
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
 * Implementierung der Verarbeitung der Anfragen 'GetResourceRequest' ueber HTTPS-POST.
 */
public class HttpsGetResourceRequestHandler extends HttpsRequestHandler {

  /**
   * Im Response muss der Header folgendes Feld enthalten.
   * Der Wert enthaelt die Ressource-Id.
   */
  protected static final String RESPONSE_RESOURCE_ID = "X-ResourceId";

  /**
   * Im Response nur optional enthalten.
   * Der Wert enthaelt den Dateinamen der Resource.
   */
  protected static final String RESPONSE_RESOURCE_FILENAME = "X-FileName";

  /**
   * Im Response nur optional enthalten.
   * Der Wert enthaelt die Kodierung des Inhalts der Resource.
   */
  protected static final String RESPONSE_RESOURCE_CHARSET = "X-Charset";

  private static final ClientLogger LOG =
    ClientLogger.getLogger(HttpsGetResourceRequestHandler.class);

  /**
   * Konstruktor.
   * @param request Anfrage, die bearbeitet werden soll.
   * @param config Konfigurationsdaten des Clients.
   */
  public HttpsGetResourceRequestHandler(final GetSurveyResourceRequest request,
                                        final ClientConfig config) {
    super(request, config);
  }

  @Override
  public String getActionValue() {
    // Fixed action value for survey-resource requests.
    return "get_resource_connect";
  }

  @Override
  public void addParts(final Map<String, ContentBody> partList) {
    GetSurveyResourceRequest resourceRequest =
      (GetSurveyResourceRequest) getRequest();

    ResourceType resourceType =
      resourceRequest.getResourceType();

    // Only the numeric type id is sent; for example, an id of 5 becomes the text "5".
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

    // statistic_id, collector and reporting_period are added unconditionally, unlike
    // current_resource_id below.
    String statId = resourceRequest.getStatId();
    LOG.trace("statistic_id"
      + "="
      + statId);
    try {
      partList.put("statistic_id",
        new StringBody(statId));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }

    String collector = resourceRequest.getCollector();
    LOG.trace("collector"
      + "="
      + collector);
    try {
      partList.put("collector",
        new StringBody(collector));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }

    // The request's reference period is sent under the part name "reporting_period".
    String referencePeriod = resourceRequest.getReferencePeriod();
    LOG.trace("reporting_period"
      + "="
      + referencePeriod);
    try {
      partList.put("reporting_period",
        new StringBody(referencePeriod));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }

    String currentResourceId = resourceRequest.getCurrentResourceId();
    // A null current resource id omits the "current_resource_id" part entirely.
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
    ResponseToGetResourceRequest response;
    ResponseStatus responseStatus = getResponseStatus(httpResponse);

    if (ResponseStatus.OK.equals(responseStatus)) {

      try {
        // X-ResourceId is required: if it is missing, getFirstHeader returns null and getValue
        // throws, which the catch below turns into BAD_RESPONSE.
        Header resourceIdHeader =
          httpResponse.getFirstHeader(HttpsGetResourceRequestHandler.RESPONSE_RESOURCE_ID);

        String resourceId = resourceIdHeader.getValue();

        // File name and charset headers are optional and stay null when absent.
        String fileName = null;
        Header fileNameHeader =
          httpResponse.getFirstHeader(HttpsGetResourceRequestHandler.RESPONSE_RESOURCE_FILENAME);

        if (fileNameHeader != null) {
          fileName = fileNameHeader.getValue();
        }

        String charset = null;
        Header charsetHeader =
          httpResponse.getFirstHeader(HttpsGetResourceRequestHandler.RESPONSE_RESOURCE_CHARSET);

        if (charsetHeader != null) {
          charset = charsetHeader.getValue();
        }

        HttpEntity entity = httpResponse.getEntity();
        // Reads the whole entity into memory as the resource content.
        byte[] data = EntityUtils.toByteArray(entity);

        response =
          new ResponseToGetResourceRequest(responseStatus, null, resourceId, data, charset,
            fileName);

      } catch (Exception e) {
        LOG.error("Fehler beim Lesen der Ressourcedaten", e);
        // Any exception while reading headers or entity yields BAD_RESPONSE with the exception
        // message and all resource fields null.
        response =
          new ResponseToGetResourceRequest(ResponseStatus.BAD_RESPONSE, e
            .getMessage(), null, null, null, null);
      }

    } else {
      // Non-OK statuses carry the raw body as the message, with resource id, data, charset and
      // file name null.
      String responseBody = getResponseBody(httpResponse);

      response =
        new ResponseToGetResourceRequest(responseStatus, responseBody, null, null, null,
          null);
    }

    return response;
  }

}
