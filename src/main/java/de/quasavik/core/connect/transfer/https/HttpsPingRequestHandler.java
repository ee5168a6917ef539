/*
 * Sends a connection check under the action "ping_connect" with no form parts and turns the reply
 * into a ResponseToPingRequest. On OK there is no message. Otherwise the message is the body, or
 * the status's own message when the body is null.
 */
package de.quasavik.core.connect.transfer.https;

import de.quasavik.core.connect.PingRequest;
import de.quasavik.core.connect.Response;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.ResponseToPingRequest;
import de.quasavik.core.connect.util.ClientConfig;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.content.ContentBody;

public class HttpsPingRequestHandler extends HttpsRequestHandler {

    public HttpsPingRequestHandler(PingRequest request, ClientConfig config) {
        super(request, config);
    }

    @Override
    public void addParts(Map<String, ContentBody> partList) {
    }

    @Override
    public String getActionValue() {
        return "ping_connect";
    }

    /**
     * Returning false marks the ping as a request that needs no client authenticator.
     */
    @Override
    public boolean clientAuthenticatorRequired() {
        return false;
    }

    @Override
    public Response getResponse(HttpResponse httpResponse) {
        ResponseToPingRequest response = null;
        ResponseStatus responseStatus = getResponseStatus(httpResponse);
        String responseBody = getResponseBody(httpResponse);
        if (responseStatus.equals(ResponseStatus.OK)) {
            response = new ResponseToPingRequest(responseStatus, null);
        } else {
            // For a non-OK status with a null body, the message comes from
            // responseStatus.getMessage(). An empty body "" is not null, so it stays the message.
            response = new ResponseToPingRequest(responseStatus, responseBody == null ? responseStatus.getMessage() : responseBody);
        }
        return response;
    }
}
