/*
 * Base for HTTPS request handlers that keeps a request and its client configuration for one
 * request/response cycle. Subclasses supply the action value, add their multipart body parts and
 * turn an HttpResponse into a Response. Two shared helpers support that last step:
 * getResponseStatus maps the X-Status header to a ResponseStatus, and getResponseBody reads the
 * entity as text.
 */
package de.quasavik.core.connect.transfer.https;

import de.quasavik.core.connect.Request;
import de.quasavik.core.connect.Response;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.ClientLogger;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.util.EntityUtils;

/** This is a container class that holds all data that
 * needs to be managed for a request and response 
 *  cycle with the HTTPS transfer protocol.
 */
public abstract class HttpsRequestHandler {

	private static final ClientLogger LOG = ClientLogger.getLogger(HttpsRequestHandler.class);

	private Request request = null;
	private ClientConfig config = null;

	public HttpsRequestHandler(Request request, ClientConfig config) {
		this.request = request;
		this.config = config;
	}

	public Request getRequest() {
		return request;
	}

	public ClientConfig getConfig() {
		return config;
	}

	public abstract String getActionValue();

	public abstract void addParts(Map<String, ContentBody> parts);

	public abstract Response getResponse(HttpResponse response);

	/**
	 * Defaults to true; subclasses can override it to report that no client authenticator is
	 * needed.
	 */
	public boolean clientAuthenticatorRequired() {
		return true;
	}

	protected ResponseStatus getResponseStatus(HttpResponse response) {
		ResponseStatus responseStatus = null;
		// Only the first X-Status header is read; any later duplicates are ignored.
		Header resultHeader = response.getFirstHeader(HttpsTransferConstants.RESPONSE_STATUS);
		if (resultHeader != null && resultHeader.getValue() != null) {
			// A non-numeric header value makes parseInt throw NumberFormatException, which is not
			// caught here.
			responseStatus = ResponseStatus.getInstance(Integer.parseInt(resultHeader.getValue()));
		}
		// Covers both a missing header and getInstance yielding null, so callers always get a
		// non-null status.
		if (responseStatus == null) {
			LOG.info("Antwort vom Server enthaelt keinen Statuscode (X-Status)!");
			responseStatus = ResponseStatus.BAD_RESPONSE;
		}
		return responseStatus;
	}

	/**
	 * Returns null both when the response has no entity and when reading fails, so callers must
	 * check for null.
	 */
	protected String getResponseBody(HttpResponse response) {
		String responseBody;
		try {
			HttpEntity entity = response.getEntity();
			// reads the whole entity, which also consumes it
			if (entity != null) {
				// EntityUtils.toString decodes with the entity's declared charset, or ISO-8859-1
				// if none is declared.
				responseBody = EntityUtils.toString(entity);
			} else {
				responseBody = null;
			}
		} catch (IOException e) {
			LOG.error("I/O failure reading response body", e);
			responseBody = null;
		}
		return responseBody;
	}

}
