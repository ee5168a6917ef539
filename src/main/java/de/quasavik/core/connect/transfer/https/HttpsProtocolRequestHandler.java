/*
 * Turns a ProtocolRequest into the parts of a "get_protocol_connect" request and parses the
 * server's reply. addParts adds protocol_id and, when set, datml_res_version; getResponse turns an
 * OK reply into a validated DatMLResDocument and any other status into an error response that
 * carries the raw body.
 */
package de.quasavik.core.connect.transfer.https;

import de.quasavik.core.connect.ProtocolRequest;
import de.quasavik.core.connect.Response;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.ResponseToProtocolRequest;
import de.quasavik.core.connect.document.DatMLResDocument;
import de.quasavik.core.connect.document.ValidationException;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.ClientLogger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Behandelt eine Anfrage des Typs ProtocolRequest.
 */
public class HttpsProtocolRequestHandler extends HttpsRequestHandler {

  private static final ClientLogger LOG = ClientLogger
      .getLogger(HttpsProtocolRequestHandler.class);

  /**
   * Erzeugen einen ProtocolRequests
   * 
   * @param request
   *          Request, der behandelt werden soll
   * @param config
   *          Benutzerdaten
   */
  public HttpsProtocolRequestHandler(ProtocolRequest request, ClientConfig config) {
    super(request, config);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.quasavik.core.connect.transfer.https.HttpsRequestHandler#getActionValue
   * ()
   */
  public String getActionValue() {
    // sendRequest sends this value as the "action" part of every request this handler builds.
    return "get_protocol_connect";
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.quasavik.core.connect.transfer.https.HttpsRequestHandler#addParts(java
   * .util.Map)
   */
  public void addParts(Map<String, ContentBody> partList) {
    ProtocolRequest protocolRequest = (ProtocolRequest) getRequest();
    LOG.trace("protocol_id=" + protocolRequest.getEntryStamp());

    try {
      // The entry stamp identifies the protocol to fetch; an encoding failure becomes an unchecked
      // exception.
      partList.put("protocol_id", new StringBody(protocolRequest
          .getEntryStamp()));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }

    // The version part is left out entirely when no version is set, rather than being sent empty.
    if (protocolRequest.getDatMLResVersion() != null) {

      LOG
          .trace("datml_res_version=" + protocolRequest.getDatMLResVersion());

      try {
        partList.put("datml_res_version", new StringBody(protocolRequest
            .getDatMLResVersion()));
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public Response getResponse(HttpResponse httpResponse) {
    ResponseToProtocolRequest response = null;

    // Status and body are both read through the base-class helpers from the same HTTP response.
    ResponseStatus responseStatus = getResponseStatus(httpResponse);
    String responseBody = getResponseBody(httpResponse);

    if (responseStatus.equals(ResponseStatus.OK)) {

      if (LOG.isTraceEnabled()) {
        LOG.trace("Zurueckgeliefertes Verarbeitungsprotokoll:");
        LOG.trace(responseBody);
      }

      DatMLResDocument document = new DatMLResDocument();

      // On a validation failure, response becomes BAD_RESPONSE with the validation message and no
      // document; being non-null, it skips the OK response below.
      try {
        document.setDocument(responseBody);
      } catch (ValidationException exc) {
        LOG.error("Fehlerhaftes DatML/RES-Dokument geliefert bekommen", exc);
        response = new ResponseToProtocolRequest(ResponseStatus.BAD_RESPONSE,
            exc.getMessage(), null);
      }

      if (response == null) {
        response = new ResponseToProtocolRequest(responseStatus, null, document);
      }
    } else {
      // For a non-OK status, the raw body becomes the error text and no document is attached.
      response = new ResponseToProtocolRequest(responseStatus, responseBody,
          null);
    }

    return response;
  }
}
