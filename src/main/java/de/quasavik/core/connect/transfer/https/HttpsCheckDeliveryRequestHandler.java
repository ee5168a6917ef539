/*
 * Builds the multipart parts of a check-delivery request and turns the server's HTTP answer into a
 * ResponseToCheckDeliveryRequest. addParts reads the CheckDeliveryRequest from the inherited
 * getRequest() and adds an optional "inspection_level" text part. It then adds the document as the
 * "file" part, either compressed in memory or streamed unchanged, depending on the client config.
 * getResponse uses the inherited getResponseStatus and getResponseBody; on OK it parses the body
 * as a DatML/RES document, and a failure there is reported as BAD_RESPONSE rather than thrown.
 */
package de.quasavik.core.connect.transfer.https;

import de.quasavik.core.connect.CheckDeliveryRequest;
import de.quasavik.core.connect.InspectionLevel;
import de.quasavik.core.connect.Request;
import de.quasavik.core.connect.Response;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.ResponseToCheckDeliveryRequest;
import de.quasavik.core.connect.document.DatMLResDocument;
import de.quasavik.core.connect.document.DocumentSource;
import de.quasavik.core.connect.document.ValidationException;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.ClientLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Implementierung der Verarbeitung der Anfragen 'CheckDeliveryRequest' ueber HTTPS-POST.
 */
public class HttpsCheckDeliveryRequestHandler extends HttpsRequestHandler {

  private static final ClientLogger LOG =
    ClientLogger.getLogger(HttpsCheckDeliveryRequestHandler.class);

  /**
   * Konstruktor.
   * @param request Anfrage, die bearbeitet werden soll.
   * @param config Konfigurationsdaten des Clients.
   */
  public HttpsCheckDeliveryRequestHandler(final Request request,
                                          final ClientConfig config) {
    super(request, config);
  }

  @Override
  public String getActionValue() {
    // Fixed action value for check-delivery requests; each handler here returns a different
    // string.
    return "check_delivery_connect";
  }

  @Override
  public void addParts(final Map<String, ContentBody> partList) {
    LOG.debug("enter addParts()");
    // Becomes true only once a compressing stream has been created, so a transfer encoding is
    // chosen below only when the bytes really are compressed.
    boolean compression = false;
    // Prueftiefe
    CheckDeliveryRequest checkDeliveryReq = (CheckDeliveryRequest) getRequest();
    InspectionLevel inspectionLevel = checkDeliveryReq.getInspectionLevel();

    // A null inspection level sends no "inspection_level" part at all. Any non-null value outside
    // the four known constants aborts with IllegalStateException; for example, SEMANTICS is sent
    // as "semantics".
    if (inspectionLevel != null) {
      String inspectionLevelConnect;
      if (InspectionLevel.SYNTAX.equals(inspectionLevel)) {
        inspectionLevelConnect = "syntax";
      } else if (InspectionLevel.SEMANTICS.equals(inspectionLevel)) {
        inspectionLevelConnect = "semantics";
      } else if (InspectionLevel.AUTHORIZATION.equals(inspectionLevel)) {
        inspectionLevelConnect = "authorization";
      } else if (InspectionLevel.DATA.equals(inspectionLevel)) {
        inspectionLevelConnect = "data";
      } else {
        throw new IllegalStateException("Unbekannte Pr\u00fcfstufe:" + inspectionLevel);
      }
      LOG.trace("inspection_level=" + inspectionLevelConnect);
      try {
        partList.put("inspection_level",
          new StringBody(inspectionLevelConnect));
      } catch (UnsupportedEncodingException e) {
        // StringBody(String) declares UnsupportedEncodingException; it is rethrown unchecked
        // because addParts declares no checked exceptions.
        throw new RuntimeException(e);
      }
    }
    DocumentSource docSource = checkDeliveryReq.getData().getDocumentSource();
    // Falls back to "connect-datmlraw.xml" when the request names no file; the name becomes the
    // file name of the "file" part.
    String fileName = checkDeliveryReq.getFileName() == null
                    ? "connect-datmlraw.xml"
                    : checkDeliveryReq.getFileName();

    long length = docSource.getLength();
    LOG.trace("Anzahl zu sendender Bytes: " + length);
    InputStream bodyIn = null;
    // With compression enabled, the whole document is read and compressed into a byte array in
    // memory before sending. GZIP is used when configured, otherwise plain deflate output.
    if (!getConfig().isCompressionNone()) {

      LOG.trace("Das DatML/RAW-Dokument wird komprimiert uebertragen");
      // Komprimiertes Dokument ermitteln
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();
      InputStream in = null;
      try {

        in = new BufferedInputStream(docSource.getInputStream());
        DeflaterOutputStream zipStream;

        if (getConfig().isCompressionGZIP()) {
          LOG.trace("GZIP-Komprimierung");
          zipStream = new GZIPOutputStream(outStream);
        } else {
          LOG.trace("ZIP-Komprimierung");
          zipStream = new DeflaterOutputStream(outStream);
        }

        compression = true;

        byte[] buffer = new byte[1024];
        int len = 0;

        // Copies in 1 KiB chunks until read returns -1 at end of stream.
        while ((len = in.read(buffer)) > 0) {
          zipStream.write(buffer, 0, len);
        }

        // Closing finishes the deflater and, for GZIP, writes the trailer; calling toByteArray
        // before this would return incomplete data.
        zipStream.close();

        try {
          // in is cleared after a successful close so the finally block does not close it again; a
          // failed close is only logged because the data is already compressed.
          in.close();
          in = null;
        } catch (IOException e) {
          LOG.error("Fehler beim Schliessen des InputStreams der DocumentSource.", e);
        }

        byte[] zippedBytes = outStream.toByteArray();
        // length now holds the compressed size; for example, a 10,000-byte document that
        // compresses to 1,800 bytes logs 1800.
        length = zippedBytes.length;
        LOG.trace("Laenge der komprimierten Daten: " + length);
        bodyIn = new BufferedInputStream(new ByteArrayInputStream(zippedBytes));

      } catch (IOException exc) {
        LOG.error("Fehler beim Erstellen des Deflater-Streams:", exc);
        // Read or compression failures are logged and rethrown unchecked, so no "file" part is
        // added.
        throw new RuntimeException(exc);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception exc) {
          }
        }
      }
    } else {
      LOG.trace("Keine komprimierte Uebertragung des DatML/RAW-Dokuments");
      // Uncompressed: the DocumentSource stream is handed to the part directly, without buffering
      // or closing it here.
      bodyIn = docSource.getInputStream();
    }

    LOG.trace("file=<DatML/RAW-Dokument>");

    String transferEncoding = null;
    // Compression with ZIP configured gives "deflate", and with GZIP gives "gzip". If neither flag
    // is set, transferEncoding stays null and ConnectInputStreamBody falls back to the superclass
    // default.
    if (compression) {
      if (getConfig().isCompressionZIP()) {
        LOG.trace("TransferEncoding auf deflate gesetzt");
        transferEncoding = "deflate";
      } else if (getConfig().isCompressionGZIP()) {
        LOG.trace("TransferEncoding auf gzip gesetzt");
        transferEncoding = "gzip";
      }
    }

    // The content type carries the document's own encoding; for example, encoding UTF-8 gives
    // "text/xml; charset=UTF-8".
    ConnectInputStreamBody filePart = new ConnectInputStreamBody(bodyIn,
        "text/xml; charset=" + docSource.getEncoding(), fileName,
        transferEncoding);

    partList.put("file", filePart);

  }

  @Override
  public Response getResponse(HttpResponse httpResponse) {

    LOG.trace("enter getResponse()");

    ResponseToCheckDeliveryRequest response = null;

    ResponseStatus responseStatus = getResponseStatus(httpResponse);
    // Only an OK status leads to body parsing; any other status passes the raw body through as the
    // error message.
    if (responseStatus.equals(ResponseStatus.OK)) {

      String responseBody = getResponseBody(httpResponse);
      if (LOG.isTraceEnabled()) {
        LOG.trace("Anfrage wurde fehlerfrei verarbeitet");
        LOG.trace("Zurueckgelieferter Inhalt:");
        LOG.trace(responseBody);
      }

      DatMLResDocument document = null;
      // An OK answer must carry a protocol: an empty or null body becomes BAD_RESPONSE, as does a
      // body that fails DatML/RES validation.
      if (responseBody != null && responseBody.length() > 0) {
        document = new DatMLResDocument();
        try {
          document.setDocument(responseBody);
        } catch (ValidationException exc) {
          LOG.error("Fehlerhaftes DatML/RES-Dokument geliefert bekommen", exc);
          response = new ResponseToCheckDeliveryRequest(ResponseStatus.BAD_RESPONSE,
              exc.getMessage(), null);
        }
      } else {
        response = new ResponseToCheckDeliveryRequest(ResponseStatus.BAD_RESPONSE,
            "Antwort vom Server enth\u00E4lt keine Protokolldaten.", null);
      }

      // response is still null only when the body parsed, so the result keeps status OK with the
      // document and no message.
      if (response == null) {
        response = new ResponseToCheckDeliveryRequest(responseStatus, null, document);
      }

    } else {
      String errorMsg = getResponseBody(httpResponse);
      response = new ResponseToCheckDeliveryRequest(responseStatus, errorMsg, null);
    }

    return response;
  }

}
