/*
 * Sends each kind of client request to a server as an HTTPS multipart POST and turns the reply
 * into a typed response. Every public send overload wraps its request in the matching
 * HttpsRequestHandler and delegates to sendRequest. sendRequest builds a fresh DefaultHttpClient
 * per call, applies proxy and proxy-authentication settings from the ClientConfig, collects the
 * user, password and action parts plus the handler's own parts, and executes the POST. For https
 * URIs it registers a TLSv1.2 scheme that trusts the certificate files from the configured
 * certificate directory, or the platform defaults when no directory is set. A status other than
 * 200 becomes a TransferProtocolException; otherwise the handler parses the body, and listeners
 * are told of the connect, send and close stages.
 */
package de.quasavik.core.connect.transfer.https;

import de.quasavik.core.connect.CheckDeliveryRequest;
import de.quasavik.core.connect.ClientAuthenticator;
import de.quasavik.core.connect.ClientStatusEvent;
import de.quasavik.core.connect.DataDelivery;
import de.quasavik.core.connect.GetCommonResourceRequest;
import de.quasavik.core.connect.GetSurveyResourceRequest;
import de.quasavik.core.connect.GetSurveysRequest;
import de.quasavik.core.connect.PingRequest;
import de.quasavik.core.connect.ProtocolRequest;
import de.quasavik.core.connect.Response;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.ResponseToCheckDeliveryRequest;
import de.quasavik.core.connect.ResponseToDataDelivery;
import de.quasavik.core.connect.ResponseToGetCommonResourceRequest;
import de.quasavik.core.connect.ResponseToGetResourceRequest;
import de.quasavik.core.connect.ResponseToGetSurveysRequest;
import de.quasavik.core.connect.ResponseToPingRequest;
import de.quasavik.core.connect.ResponseToProtocolRequest;
import de.quasavik.core.connect.ServerAddress;
import de.quasavik.core.connect.TransferProtocol;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.connect.UnsupportedProtocolException;
import de.quasavik.core.connect.transfer.ProtocolHandlerBase;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.ClientLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.auth.params.AuthPNames;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Methoden, um Daten per HTTPS zu senden.
 */
public class HttpsProtocolHandler extends ProtocolHandlerBase {

  /**
   * File extensions that mark a certificate file; they are compared case-insensitively against the
   * text after the last dot of a file name.
   */
  private static final String CERTIFICATE_EXT_PEM = "pem";
  private static final String CERTIFICATE_EXT_DER = "der";
  /**
   * Alias prefix for keystore entries; the file's index in the filtered list is appended, giving
   * aliases such as CUSTOM0 and CUSTOM1.
   */
  private static final String CUSTOM_CERTIFICATE_PREFIX = "CUSTOM";
  private static final ClientLogger LOG = ClientLogger
      .getLogger(HttpsProtocolHandler.class);

  /**
   * Konstruktor mit eigener Konfiguration
   * 
   * @param config
   *          Konfigurationen
   */
  public HttpsProtocolHandler(ClientConfig config) {
    // The base class keeps HTTPS as the protocol; getTransferProtocol() later returns it to build
    // the target URI and to label every TransferProtocolException.
    super(config, TransferProtocol.HTTPS);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.quasavik.core.connect.transfer.ProtocolHandler#send(de.quasavik.core
   * .connect.ClientAuthenticator, de.quasavik.core.connect.DataDelivery,
   * de.quasavik.core.connect.ServerAddress)
   */
  @Override
  public ResponseToDataDelivery send(ClientAuthenticator authenticator,
      DataDelivery req, ServerAddress to) throws TransferProtocolException {
    // The cast succeeds only if the handler's getResponse returns a ResponseToDataDelivery or
    // null; the same pattern holds for every overload below.
    Response result = sendRequest(authenticator,
        new HttpsDataDeliveryHandler(req, getConfig()), to);
    return (ResponseToDataDelivery) result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.quasavik.core.connect.transfer.ProtocolHandler#send(de.quasavik.core
   * .connect.ClientAuthenticator,
   * de.quasavik.core.connect.ProtocolRequest,
   * de.quasavik.core.connect.ServerAddress)
   */
  @Override
  public ResponseToProtocolRequest send(ClientAuthenticator authenticator,
      ProtocolRequest req, ServerAddress to) throws TransferProtocolException {
    Response result = sendRequest(authenticator,
        new HttpsProtocolRequestHandler(req, getConfig()), to);
    return (ResponseToProtocolRequest) result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.quasavik.core.connect.transfer.ProtocolHandler#send(de.quasavik.core
   * .connect.ClientAuthenticator, de.quasavik.core.connect.GetSurveysRequest,
   * de.quasavik.core.connect.ServerAddress)
   */
  @Override
  public ResponseToGetSurveysRequest send(ClientAuthenticator authenticator,
      GetSurveysRequest req, ServerAddress to) throws TransferProtocolException {
    Response result = sendRequest(authenticator,
        new HttpsGetSurveysRequestHandler(req, getConfig()), to);
    return (ResponseToGetSurveysRequest) result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.quasavik.core.connect.transfer.ProtocolHandler#send(de.quasavik.core
   * .connect.ClientAuthenticator,
   * de.quasavik.core.connect.GetSurveyResourceRequest,
   * de.quasavik.core.connect.ServerAddress)
   */
  @Override
  public ResponseToGetResourceRequest send(ClientAuthenticator authenticator,
      GetSurveyResourceRequest req, ServerAddress to)
      throws TransferProtocolException {
    Response result = sendRequest(authenticator,
        new HttpsGetResourceRequestHandler(req, getConfig()), to);
    return (ResponseToGetResourceRequest) result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.quasavik.core.connect.transfer.ProtocolHandler#send(de.quasavik.core
   * .connect.ClientAuthenticator, de.quasavik.core.connect.CheckDeliveryRequest,
   * de.quasavik.core.connect.ServerAddress)
   */
  @Override
  public ResponseToCheckDeliveryRequest send(ClientAuthenticator authenticator,
      CheckDeliveryRequest req, ServerAddress to)
      throws TransferProtocolException {
    Response result = sendRequest(authenticator,
        new HttpsCheckDeliveryRequestHandler(req, getConfig()), to);
    return (ResponseToCheckDeliveryRequest) result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.quasavik.core.connect.transfer.ProtocolHandler#send(de.quasavik.core
   * .connect.ClientAuthenticator,
   * de.quasavik.core.connect.GetCommonResourceRequest,
   * de.quasavik.core.connect.ServerAddress)
   */
  @Override
  public ResponseToGetCommonResourceRequest send(
      ClientAuthenticator authenticator, GetCommonResourceRequest req,
      ServerAddress to) throws TransferProtocolException {
    Response result = sendRequest(authenticator,
        new HttpsGetCommonResourceRequestHandler(req, getConfig()), to);
    return (ResponseToGetCommonResourceRequest) result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.quasavik.core.connect.transfer.ProtocolHandler#send(de.quasavik.core
   * .connect.PingRequest,
   * de.quasavik.core.connect.ServerAddress)
   */
  @Override
  public ResponseToPingRequest send(PingRequest req, ServerAddress to)
      throws TransferProtocolException {
    // Ping passes no authenticator, so its handler must report clientAuthenticatorRequired() as
    // false; otherwise the assertion fails when assertions are on, or authenticator.getUserName()
    // throws a NullPointerException.
    Response result = sendRequest(null, new HttpsPingRequestHandler(req,
        getConfig()), to);
    return (ResponseToPingRequest) result;
  }

  /**
   * Senden einer Anfrage
   * 
   * @param authenticator
   *          Authentifikation (Zugriffsdaten auf der ESTATISTIK.core Server)
   * @param requestHandler
   *          Anfragedaten
   * @param to
   *          Server, an den die Anfrage geschickt wird
   * @return Antwort
   * @throws TransferProtocolException
   */
  private Response sendRequest(ClientAuthenticator authenticator,
      HttpsRequestHandler requestHandler, ServerAddress to)
      throws TransferProtocolException {
    LOG.debug("enter sendRequest()");

    assert requestHandler != null;

    // This one flag decides both the assertion below and whether the user and password parts are
    // added to the body.
    boolean authenticatorRequired = requestHandler
        .clientAuthenticatorRequired();

    if (authenticatorRequired) {

      assert authenticator != null;

    }

    Response result = null;

    // A new client is built for every call and its connection manager is shut down in the finally
    // block, so no connection is reused between calls.
    DefaultHttpClient client = new DefaultHttpClient();
    MultipartEntity entity = null;

    try {

      // The initial 200 is overwritten as soon as execute succeeds; if execute fails, the catch
      // blocks throw before the value is ever read.
      int responseStatus = 200;

      notifyListeners(new ClientStatusEvent(this, ClientStatusEvent.STATE_ESTABLISH_CONNECTION,
          "Vorbereiten und Aufbauen der Verbindung"));

      String uri = null;

      // Reference comparison against the constant; it only logs a warning and does not change the
      // destination.
      if (to != ServerAddress.CORE1) {
        LOG.info("Achtung: Die Anfrage wird nicht an den zentralen "
            + "Dateneingang von eSTATISTIK.core gesendet!");
      }

      try {
        // The configuration selects which of the two URI forms of the address is used for the
        // POST.
        if (getConfig().getAddressUseURI()) {
          uri = to.getURI(this.getTransferProtocol()).toASCIIString();
        } else {
          uri = to.getTransferURI(this.getTransferProtocol()).toASCIIString();
        }
      } catch (UnsupportedProtocolException exc) {
        exc.printStackTrace();
        assert false;
      }

      LOG.info("Senden der Anfrage an folgende URL: " + uri);

      HttpPost method = new HttpPost(uri);

      // A proxy is used only for a non-empty host; the same host and port also scope the proxy
      // credentials below.
      if (getConfig().getProxyHost() != null
          && getConfig().getProxyHost().length() > 0) {

        // Proxy

        if (LOG.isTraceEnabled()) {
          LOG.trace("Proxy fuer HTTPS-Verbindung: " + getConfig().getProxyHost()
              + ":" + getConfig().getProxyPort());
        }

        HttpHost proxy = new HttpHost(getConfig().getProxyHost(), getConfig()
            .getProxyPort());

        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

        if (getConfig().getProxyUser() != null
            && getConfig().getProxyUser().length() > 0) {

          // Authentication

          if (LOG.isTraceEnabled()) {
            LOG.trace("Authentifizierung am Proxy-Server als Benutzer '"
                + getConfig().getProxyUser() + "'");
          }

          // A missing password becomes an empty string, so credentials are still registered for
          // the user.
          String proxyPassword = "";

          char[] proxyPasswordChars = getConfig().getProxyPassword();

          if (proxyPasswordChars != null) {
            proxyPassword = new String(proxyPasswordChars);
          }

          Credentials credentials;

          // A non-empty domain selects NTCredentials, which carry workstation and domain;
          // otherwise plain username/password credentials are used.
          if (getConfig().getProxyDomain() != null
              && getConfig().getProxyDomain().length() > 0) {
            credentials = new NTCredentials(getConfig().getProxyUser(),
                proxyPassword, getConfig().getProxyWorkstation(),
                getConfig().getProxyDomain());
          } else {
            credentials = new UsernamePasswordCredentials(getConfig()
                .getProxyUser(), proxyPassword);
          }

          // The AuthScope is limited to the proxy host and port, so these credentials answer only
          // challenges from that proxy.
          client.getCredentialsProvider().setCredentials(
              new AuthScope(getConfig().getProxyHost(), getConfig()
                  .getProxyPort()), credentials);

          // When the method is forced, the list holds at most one scheme, checked in the order
          // Basic, Digest, NTLM; if none of them is set, an empty list is stored.
          if (!getConfig().isProxyAuthMethodAuto()) {

            // Authentifizierungsmethode erzwingen

            List<String> authPrefs = new ArrayList<String>(1);

            if (getConfig().isProxyAuthMethodBasic()) {
              authPrefs.add(AuthPolicy.BASIC);
            } else if (getConfig().isProxyAuthMethodDigest()) {
              authPrefs.add(AuthPolicy.DIGEST);
            } else if (getConfig().isProxyAuthMethodNTLM()) {
              authPrefs.add(AuthPolicy.NTLM);
            }

            client.getParams().setParameter(AuthPNames.PROXY_AUTH_PREF,
                authPrefs);

            if (LOG.isTraceEnabled()) {
              LOG.trace("Authentifizierungsmethode auf "
                  + getConfig().getProxyAuthMethod() + " gesetzt");
            }
          }
        }
      }

      LOG.trace("Request-Parameter:");

      if (LOG.isTraceEnabled() && authenticatorRequired) {
        LOG.trace("user=" + authenticator.getUserName());
      }

      // LinkedHashMap keeps insertion order, so the body lists user, password, action and then the
      // handler's parts; a handler reusing one of these keys replaces the value in place.
      Map<String, ContentBody> partList = new LinkedHashMap<String, ContentBody>();

      if (authenticatorRequired) {

        try {
          // The user name is wrapped without an explicit charset, unlike the password below, which
          // is forced to UTF-8.
          partList.put("user", new StringBody(authenticator.getUserName()));
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }

        LOG.trace("password=********");

        try {
          partList.put("password", new StringBody(new String(authenticator
              .getPassword()), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }
      }

      LOG.trace("action=" + requestHandler.getActionValue());

      try {
        partList.put("action", new StringBody(requestHandler.getActionValue()));
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }

      // The handler adds its request-specific parts after the common ones, and may overwrite them.
      requestHandler.addParts(partList);

      entity = new MultipartEntity();

      Iterator<Entry<String, ContentBody>> iterator = partList.entrySet()
          .iterator();

      while (iterator.hasNext()) {

        Entry<String, ContentBody> part = iterator.next();
        entity.addPart(part.getKey(), part.getValue());
      }

      method.setEntity(entity);

      notifyListeners(new ClientStatusEvent(this, ClientStatusEvent.STATE_SEND,
          "Senden der Anfrage an den Server"));

      // Both limits are 120000 ms, that is two minutes: one for opening the TCP connection, one
      // for waiting on a connection from the manager.
      client.getParams().setIntParameter("http.connection.timeout", 120000);
      client.getParams()
          .setLongParameter("http.conn-manager.timeout", 120000L);

      HttpResponse httpResponse;

      try {

        // The custom TLS scheme is registered only for https URIs, replacing the client's default
        // https scheme; other URIs use the default registry.
        if (uri.startsWith("https")) {

          Scheme scheme = getSslScheme(to);
          client.getConnectionManager().getSchemeRegistry().register(scheme);
        }

        // HttpResponseException extends ClientProtocolException, so it must be caught first to
        // keep its status code; every other failure reports status 0. The final catch also
        // receives RuntimeExceptions from getSslScheme, such as certificate loading errors.
        httpResponse = client.execute(method);

        responseStatus = httpResponse.getStatusLine().getStatusCode();

      } catch (HttpResponseException exc) {
        LOG.error("Allgemeiner HTTPS-Fehler beim Senden des Requests!", exc);
        throw new TransferProtocolException(to, getTransferProtocol(), exc
            .getStatusCode(), exc.getMessage());
      } catch (ClientProtocolException exc) {
        LOG.error("Allgemeiner HTTPS-Fehler beim Senden des Requests!", exc);
        throw new TransferProtocolException(to, getTransferProtocol(), 0, exc
            .getMessage());
      } catch (ConnectTimeoutException exc) {
        LOG.error("Zeitueberschreibung beim Aufbau der Verbindung!", exc);
        throw new TransferProtocolException(to, getTransferProtocol(), 0,
            "Zeitueberschreibung beim Aufbau der Verbindung!");
      } catch (ConnectException exc) {
        LOG.error("Fehler beim Aufbau der Verbindung!", exc);
        throw new TransferProtocolException(to, getTransferProtocol(), 0, exc
            .getMessage());
      } catch (Exception exc) {
        LOG.error(exc.getMessage(), exc);
        throw new TransferProtocolException(to, getTransferProtocol(), 0, exc
            .getMessage());
      }

      // Any status other than exactly 200 is treated as failure. For example, 500 with reason
      // phrase "Internal Server Error" yields the message "...aufgetreten: Internal Server Error",
      // and a missing phrase ends the message with "!".
      if (responseStatus != 200) {

        if (responseStatus == 407) {

          LOG.error("Authentifizierung am Proxy-Server fehlgeschlagen!");
          LOG.error("Statuscode: " + responseStatus);

          throw new TransferProtocolException(to, getTransferProtocol(),
              responseStatus, "Authentifizierung am Proxy-Server fehlgeschlagen!");
        } else {

          LOG
              .error("Beim Senden einer Anfrage an den CORE-Server ist ein Fehler aufgetreten!");
          LOG.error("Statuscode: " + responseStatus);

          String statusLine = httpResponse.getStatusLine().getReasonPhrase();

          throw new TransferProtocolException(to, getTransferProtocol(),
              responseStatus,
              "Beim Senden einer Anfrage an den CORE-Server ist ein Fehler aufgetreten"
                  + (statusLine == null ? "!" : ": " + statusLine));
        }
      }

      LOG.info("Anfrage wurde erfolgreich an den Server gesendet.");

      // The handler reads and parses the body. If it returns null, the logging below is skipped
      // and null is returned.
      result = requestHandler.getResponse(httpResponse);

      if (result != null) {

        // This is the server's processing status, separate from the HTTP status; a non-OK result
        // is logged but still returned rather than thrown.
        if (result.getStatus() == ResponseStatus.OK) {
          LOG.info("Verarbeitung der Anfrage auf dem Server erfolgreich");
        } else {

          LOG
              .error("Bei der Verarbeitung der Anfrage auf dem Server ist ein Fehler aufgetreten!");
          LOG.error("Statuscode: " + result.getStatus());
          LOG.error("Fehlermeldung: " + result.getErrorText());
        }
      }

      notifyListeners(new ClientStatusEvent(this, ClientStatusEvent.STATE_CLOSING_CONNECTION,
          "Abbauen der Verbindung"));

      // This is reached only on the success path; on failure, the finally block still consumes the
      // entity and shuts down the connection manager.
      method.releaseConnection();
    } finally {

      // entity stays null if the failure happened before the multipart body was built.
      if (entity != null) {
        try {
          // Errors during cleanup are swallowed so they cannot replace the result or the exception
          // already under way.
          EntityUtils.consume(entity);
        } catch (Throwable ignore) {
        }
      }

      try {
        client.getConnectionManager().shutdown();
      } catch (Throwable ignore) {
      }
    }

    return result;
  }

  /**
   * Builds the https scheme for one request. The TLSv1.2 context trusts only the certificates
   * loaded from the certificate directory when one is configured; otherwise it uses the platform's
   * default trust managers. The hostname is checked with the browser-compatible verifier. Checked
   * security exceptions become RuntimeExceptions, which sendRequest turns into a
   * TransferProtocolException with status 0.
   */
  private Scheme getSslScheme(ServerAddress to) {

    SSLContext context;
    X509HostnameVerifier hostNameVerifier;
    
    try {
      context = SSLContext.getInstance("TLSv1.2");

      // Zertifikate beruecksichtigen
      String certificateDir = ClientConfig.getCertificateDir();

      if (certificateDir != null) {

        TrustManager[] customCertsTrustManagers = getCustomCertificatesTrustManagers();
        context.init(null, customCertsTrustManagers, null);
        
      } else {
        context.init(null, null, null);
      }

      hostNameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
    }
    catch (NoSuchAlgorithmException | KeyManagementException e)
    {
      //Rethrow
      throw new RuntimeException(e);
    }

    SSLSocketFactory socketFactory = new CoreSSLSocketFactory(context,
        hostNameVerifier);

    // Port 443 is used for https URIs that name no explicit port.
    return new Scheme("https", 443, socketFactory);

  }

  /**
   * Builds trust managers from a new, empty JKS keystore that holds only the certificates read
   * from disk, using the platform's default trust algorithm. Any failure is logged with its stack
   * trace and rethrown as a RuntimeException that carries only e.toString().
   */
  private TrustManager[] getCustomCertificatesTrustManagers() {
    try {
      KeyStore trustedKeyStore = KeyStore.getInstance("JKS");
      // Loading with null creates an empty keystore; without this step setCertificateEntry would
      // throw a KeyStoreException because the store is uninitialised.
      trustedKeyStore.load(null, null);

      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      loadCustomCertificates(cf, trustedKeyStore);

      TrustManagerFactory trustFactory = TrustManagerFactory
          .getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustFactory.init(trustedKeyStore);
      return trustFactory.getTrustManagers();
    } catch (Exception e) {
      LOG.error("Fehler beim Einlesen der Server-Zertifikate:", e);
      throw new RuntimeException(e.toString());
    }
  }

  private void loadCustomCertificates(CertificateFactory certificateFactory,
      KeyStore trustedKeyStore) {
    LOG.debug("enter loadCustomCertificates()");

    String certificateDir = ClientConfig.getCertificateDir();

    if (certificateDir != null) {
      LOG.trace("Suche nach benutzerspezifischen Zertifikaten");
      LOG.trace("Verzeichnis: " + certificateDir);

      File dir = new File(certificateDir);

      File[] files = dir.listFiles(new FileFilter() {

        @Override
        public boolean accept(File file) {

          boolean result = false;

          LOG.debug("Pruefe Datei " + file.getName());

          String fileName = file.getName();
          int idx = fileName.lastIndexOf('.');

          // idx > 0 rejects names that start with the dot, and the length check requires at least
          // one character after it. For example, "server.PEM" is accepted, while "cert." and
          // ".der" are rejected.
          if ((idx > 0) && (fileName.length() > (idx + 1))) {
            String fileExt = fileName.substring(idx + 1);

            if (fileExt.equalsIgnoreCase(CERTIFICATE_EXT_PEM)
                || fileExt.equalsIgnoreCase(CERTIFICATE_EXT_DER)) {
              LOG.debug("Zertifikat gefunden");
              result = true;
            }
          }

          return result;
        }
      });

      // listFiles returns null when the path is missing or is not a directory; then nothing is
      // added and the trust store stays empty.
      if (files != null) {

        for (int idx = 0; idx < files.length; idx++) {

          try {
            LOG.trace("Lese Zertifikat " + files[idx]);
            InputStream stream = new FileInputStream(files[idx]);
            // The factory parses a single X.509 certificate from the stream, in either PEM or DER
            // form.
            X509Certificate certificate = (X509Certificate) certificateFactory
                .generateCertificate(stream);

            try {
              stream.close();
            } catch (Exception exc) {
              LOG.error("Fehler beim Schliessen der Datei " + files[idx] + ":",
                  exc);
            }

            LOG.debug("Fuege Zertifikat zum KeyStore hinzu.");
            // The alias uses the file's position in the listed array, which keeps aliases unique
            // within one load.
            trustedKeyStore.setCertificateEntry(CUSTOM_CERTIFICATE_PREFIX + idx,
                certificate);
            LOG.debug("Zertifikat hinzugefuegt.");
          } catch (CertificateException exc) {
            LOG.error("Fehler beim Lesen des Zertifikats " + files[idx], exc);
          } catch (FileNotFoundException exc) {
            LOG.error("Fehler beim Lesen der Datei " + files[idx], exc);
          } catch (KeyStoreException exc) {
            LOG.error("Das Zertifikat " + files[idx]
                + " konnte nicht zum KeyStore hinzugefuegt werden", exc);
          }
        }
      }
    }
  }

  /**
   * Passes the context and hostname verifier straight to the library's SSLSocketFactory, without
   * changing any behaviour.
   */
  private static class CoreSSLSocketFactory extends SSLSocketFactory {

    public CoreSSLSocketFactory(SSLContext sslContext,
        X509HostnameVerifier hostNameVerifier) {
      super(sslContext, hostNameVerifier);
    }
  }

  public static class SimpleX509TrustManager implements X509TrustManager {

    public X509Certificate[] getAcceptedIssuers() {
      // Not necessary
      return null;
    }

    public void checkClientTrusted(X509Certificate[] certs, String authType)
        throws CertificateException {
      // Not necessary
    }

    public void checkServerTrusted(X509Certificate[] certs, String authType)
        throws CertificateException {
      // Not necessary
    }
  }
}
