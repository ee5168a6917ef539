/*
 * Builds the multipart "file" part of a data delivery and turns the server's answer into a
 * ResponseToDataDelivery. addParts takes the DataDelivery from the inherited getRequest(). It
 * either compresses the document in memory (GZIP or deflate, chosen by the client config) or
 * streams it unchanged, and tags the part with a matching transfer encoding. getResponse handles
 * three cases: OK, which requires an X-EntryStamp header and may carry a DatML/RES protocol;
 * NO_VALID_XML, which must carry a protocol; and any other status, whose body becomes the error
 * text. Parsing or header failures are reported as BAD_RESPONSE rather than thrown.
 */
package de.quasavik.core.connect.transfer.https;

import de.quasavik.core.connect.DataDelivery;
import de.quasavik.core.connect.Response;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.ResponseToDataDelivery;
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
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * Implementierung der Verarbeitung der Anfragen 'DataDelivery' ueber HTTPS-POST.
 */
public class HttpsDataDeliveryHandler extends HttpsRequestHandler {

  private static final ClientLogger LOG =
    ClientLogger.getLogger(HttpsDataDeliveryHandler.class);

  /**
   * Konstruktor.
   * @param request Anfrage, die bearbeitet werden soll.
   * @param config Konfigurationsdaten des Clients.
   */
  public HttpsDataDeliveryHandler(final DataDelivery request,
      final ClientConfig config) {
    super(request, config);
  }

  @Override
  public String getActionValue() {
    // Fixed action value for data deliveries.
    return "send_delivery_connect";
  }

  @Override
  public void addParts(final Map<String, ContentBody> partList) {

    LOG.debug("enter addParts()");

    // True only once a compressing stream exists; it decides below whether a transfer encoding is
    // set.
    boolean compression = false;
    DataDelivery delivery = (DataDelivery) getRequest();
    DocumentSource docSource = delivery.getData().getDocumentSource();
    // Without a file name on the delivery, the part is named "connect-datmlraw.xml".
    String fileName =
        delivery.getFileName() == null
        ? "connect-datmlraw.xml"
        : delivery.getFileName();

    long length = docSource.getLength();
    LOG.trace("Anzahl zu sendender Bytes: " + length);
    InputStream bodyIn = null;
    // When compression is on, the whole document is held in memory as compressed bytes, using GZIP
    // if configured and plain deflate otherwise.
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

        // Reads 1 KiB at a time until read returns -1.
        while ((len = in.read(buffer)) > 0) {
          zipStream.write(buffer, 0, len);
        }

        // Must come before toByteArray, because close writes the remaining deflate output and the
        // GZIP trailer.
        zipStream.close();

        try {
          // Clearing in after a successful close keeps the finally block from closing it twice; a
          // failed close is only logged.
          in.close();
          in = null;
        } catch (IOException e) {
          LOG.error("Fehler beim Schliessen des InputStreams der DocumentSource.", e);
        }

        byte[] zippedBytes = outStream.toByteArray();
        // Replaces the original size with the compressed one; for example, 50,000 bytes shrinking
        // to 6,000 logs 6000.
        length = zippedBytes.length;
        LOG.trace("Laenge der komprimierten Daten: " + length);
        bodyIn = new BufferedInputStream(new ByteArrayInputStream(zippedBytes));

      } catch (IOException exc) {
        LOG.error("Fehler beim Erstellen des Deflater-Streams:", exc);
        // Failures reading or compressing abort addParts with an unchecked exception, and partList
        // then gets no "file" part.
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
      // Uncompressed bodies stream straight from the DocumentSource.
      bodyIn = docSource.getInputStream();
    }

    LOG.trace("file=<DatML/RAW-Dokument>");

    String transferEncoding = null;
    // ZIP maps to "deflate" and GZIP to "gzip"; with neither flag set, the value stays null and
    // ConnectInputStreamBody keeps the superclass default.
    if (compression) {
      if (getConfig().isCompressionZIP()) {
        LOG.trace("TransferEncoding auf deflate gesetzt");
        transferEncoding = "deflate";
      } else if (getConfig().isCompressionGZIP()) {
        LOG.trace("TransferEncoding auf gzip gesetzt");
        transferEncoding = "gzip";
      }
    }

    // For example, a source encoding of ISO-8859-1 yields "text/xml; charset=ISO-8859-1".
    ConnectInputStreamBody filePart =
        new ConnectInputStreamBody(bodyIn, "text/xml"
            + "; charset=" + docSource.getEncoding(), fileName, transferEncoding);
    partList.put("file", filePart);

  }

  @Override
  public Response getResponse(HttpResponse httpResponse) {

    LOG.trace("enter getResponse()");

    ResponseToDataDelivery response = null;

    ResponseStatus responseStatus = getResponseStatus(httpResponse);
    if (responseStatus.equals(ResponseStatus.OK)) {
      String responseBody = getResponseBody(httpResponse);
      if (LOG.isTraceEnabled()) {
        LOG.trace("Anfrage wurde fehlerfrei verarbeitet");
        LOG.trace("Zurueckgelieferter Inhalt:");
        LOG.trace(responseBody);
      }
      String transferTicket = null;
      // The transfer ticket is taken from the X-EntryStamp header; only its first occurrence is
      // used.
      Header transferTicketHeader =
          httpResponse.getFirstHeader("X-EntryStamp");
      if (transferTicketHeader != null) {
        transferTicket = transferTicketHeader.getValue();
      }

      // Request erfolgreich verarbeitet, aber kein Transferticket geliefert?
      if (transferTicket == null) {
        // An OK answer without the header becomes BAD_RESPONSE, even if the body holds a valid
        // protocol.
        response =
            new ResponseToDataDelivery(ResponseStatus.BAD_RESPONSE,
                "Antwort vom Server enth\u00E4lt kein Transferticket.", null, null);
      }

      if (response == null) {
        DatMLResDocument document = null;
        // Unlike the check-delivery handler, an empty body here is accepted and yields status OK
        // with a null document. Only a body that fails validation becomes BAD_RESPONSE, which
        // still keeps the ticket.
        if (responseBody != null && responseBody.length() > 0) {
          document = new DatMLResDocument();
          try {
            document.setDocument(responseBody);
          } catch (ValidationException exc) {
            LOG.error("Fehlerhaftes DatML/RES-Dokument geliefert bekommen", exc);
            response =
                new ResponseToDataDelivery(ResponseStatus.BAD_RESPONSE, exc.getMessage(),
                    transferTicket, null);
          }
        }

        // Still null means the header was present and the body parsed or was empty, so status OK
        // is returned with ticket and document.
        if (response == null) {
          response =
              new ResponseToDataDelivery(responseStatus, null, transferTicket, document);
        }
      }

    } else if (responseStatus.equals(ResponseStatus.NO_VALID_XML)) {

      // For NO_VALID_XML, the body must hold a protocol: an empty body gives BAD_RESPONSE, and an
      // invalid one gives BAD_RESPONSE with the validation message. No ticket is read in this
      // case.
      String responseBody = getResponseBody(httpResponse);
      if (LOG.isTraceEnabled()) {
        LOG.trace("Anfrage wurde mit Status '" + ResponseStatus.NO_VALID_XML
            + "' verarbeitet");
        LOG.trace("Zurueckgelieferter Inhalt:");
        LOG.trace(responseBody);
      }

      DatMLResDocument document = null;
      if (responseBody != null && responseBody.length() > 0) {
        document = new DatMLResDocument();
        try {
          document.setDocument(responseBody);
        } catch (ValidationException exc) {
          LOG.error("Fehlerhaftes DatML/RES-Dokument geliefert bekommen", exc);
          response =
              new ResponseToDataDelivery(ResponseStatus.BAD_RESPONSE, exc.getMessage(),
                  null, null);
        }
      } else {
        response =
            new ResponseToDataDelivery(ResponseStatus.BAD_RESPONSE,
                "Antwort vom Server enth\u00E4lt kein Protokoll.", null, null);
      }

      // On success the status stays NO_VALID_XML, and the status's own getMessage() text becomes
      // the response message, alongside the parsed document.
      if (response == null) {
        response =
            new ResponseToDataDelivery(responseStatus, responseStatus.getMessage(), null,
                document);
      }

    } else {

      // Any other status passes the raw body through as the error text, without ticket or
      // document.
      String errorMsg = getResponseBody(httpResponse);
      response = new ResponseToDataDelivery(responseStatus, errorMsg, null, null);

    }

    return response;
  }

}
