package de.quasavik.core.resource.util;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.connect.survey.EidResourceId;
import de.quasavik.core.connect.survey.EidResourceIdWithVersion;
import de.quasavik.core.connect.survey.Survey;
import de.quasavik.core.connect.util.ClientLogger;
import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.resource.DatmlSdfSource;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.Resource;
import de.quasavik.core.resource.ResourceConfig;
import de.quasavik.core.resource.ResourceStorage;
import de.quasavik.core.resource.ResourceStorageException;
import de.quasavik.core.resource.ResourceType;
import de.quasavik.core.resource.SDFMetaResource;

import java.io.Reader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Klasse zum Verwalten der Ressourcen.
 */
public class ResourceManager {

  /**
   * Standard-Zeitraum für Prüfung auf neue Updates in Minuten (= 24h).
   */
  private static final long DEFAULT_CHECK_FOR_NEW_UPDATES_PERIOD_MINUTES = 24 * 60;

  private static final ClientLogger LOG = ClientLogger.getLogger(ResourceManager.class);

  /**
   * Zeitabstand für Prüfung auf neue Updates in Minuten.
   *
   * @see #DEFAULT_CHECK_FOR_NEW_UPDATES_PERIOD_MINUTES
   */
  private long checkForNewUpdatesPeriodMinutes = DEFAULT_CHECK_FOR_NEW_UPDATES_PERIOD_MINUTES;

  private ResourceConfig resourceConfig;

  /**
   * Cache für alle lokal vorhandene Resource-Ids. Map < ResourceType, List von ResourceIds >
   */
  private Map allLocalResourceIdsCache;

  /**
   * Cache für Query-Ergebnis (also Ergebnis eines Aufrufes von doGetResource). Mögliche Werte der Map: - Integer: Es konnte keine
   * Ressource beschafft werden: Der Reason steht im Integer-Wert. - Resource: Es wurde eine Ressource gefunden.
   */
  private Map resourceQueryCache;

  /**
   * Cache für Ressourcen.
   */
  private Map resourceCache;

  /**
   * Erzeugt einen ResourceManager mit der uebergebenen ResourceConfig.
   *
   * @param resourceConfig
   *          Konfiguration.
   */
  public ResourceManager(ResourceConfig resourceConfig) {
    // Defaults keep up to 20 query results and 10 resource objects.
    this(resourceConfig, 20, 10);
  }

  /**
   * Erzeugt einen ResourceManager mit der uebergebenen ResourceConfig.
   *
   * @param resourceConfig
   *          Konfiguration.
   * @param maxQueryCacheSize
   *          Maximale Größe des Query-Caches.
   * @param maxResourceCacheSize
   *          Maximale Größe des Cache für Ressourcen.
   */
  public ResourceManager(ResourceConfig resourceConfig, int maxQueryCacheSize, int maxResourceCacheSize) {
    // The config is mandatory. Both result caches are bounded by the given sizes, while the id
    // cache holds one entry per resource type.
    Contract.verify(resourceConfig != null, "ResourceConfig ist erforderlich");
    this.resourceConfig = resourceConfig;
    this.allLocalResourceIdsCache = new HashMap();
    this.resourceQueryCache = new SimpleLRUCache(maxQueryCacheSize);
    this.resourceCache = new SimpleLRUCache(maxResourceCacheSize);
  }

  /**
   * Gibt die Konfiguration zurück.
   *
   * @return ResourceConfig
   */
  public ResourceConfig getResourceConfig() {
    return this.resourceConfig;
  }

  /**
   * Setzt alle Caches zurück.
   */
  public void reset() {
    // After a reset, even cached "not found" reasons are forgotten, so the next query reads
    // storage and, with auto update, the server again.
    this.allLocalResourceIdsCache.clear();
    this.resourceQueryCache.clear();
    this.resourceCache.clear();
  }

  /**
   * Returns a DatmlSdfSource object.
   *
   * @param statId
   *          Erhebungseinheit.
   * @param reportingPeriod
   *          Berichtszeitraum.
   * @param collector
   *          Erheber.
   * @return DatmlSdfSource
   * @throws NoResourceFoundException
   *           Es konnte keine Ressource beschafft werden.
   * @throws ResourceStorageException
   *           Fehler bei Schreiben/Lesen auf Ressourcen-Storage.
   * @throws TransferProtocolException
   *           Fehler bei Uebertragung vom Server.
   * @throws ResponseStatusException
   *           Unzulässiger Response-Status vom Server.
   */
  public DatmlSdfSource getSdfResource(String statId, String reportingPeriod, String collector) throws NoResourceFoundException,
      ResourceStorageException, TransferProtocolException, ResponseStatusException {
    // Both auto update and the client come from the config here. With a null client, the config's
    // client is used.
    return getSdfResource(statId, reportingPeriod, collector, this.resourceConfig.isSurveyAutoUpdate(), null);
  }

  /**
   * Returns a DatmlSdfSource object.
   *
   * @param statId
   *          Erhebungseinheit.
   * @param reportingPeriod
   *          Berichtszeitraum.
   * @param collector
   *          Erheber.
   * @param autoUpdate
   *          true = es wird nach Updates gesucht und die ggf. vorhandene lokal gespeicherte Ressource wird aktualisiert.
   *          <p>
   *          Das Suchen nach Updates geschieht nur in bestimmten zeitlichen Abständen (checkForNewUpdatesPeriodMinutes). Wenn
   *          nach dem letzten Updatecheck dieser Zeitraum nicht überschritten ist, wird also auch trotz autoUpdate = true nicht
   *          nach Updates gesucht.
   *          </p>
   * @param client
   *          Client zum Download der Ressource (darf null sein, dann wird der in der ResourceConfig konfigurierte Client verwendet
   *          ({@link ResourceConfig#getClient()}).
   * @return DatmlSdfSource
   * @throws NoResourceFoundException
   *           Es konnte keine Ressource beschafft werden.
   * @throws ResourceStorageException
   *           Fehler bei Schreiben/Lesen auf Ressourcen-Storage.
   * @throws TransferProtocolException
   *           Fehler bei Uebertragung vom Server.
   * @throws ResponseStatusException
   *           Unzulässiger Response-Status vom Server.
   */
  public DatmlSdfSource getSdfResource(String statId, String reportingPeriod, String collector, boolean autoUpdate, Client client)
      throws NoResourceFoundException, ResourceStorageException, TransferProtocolException, ResponseStatusException {

    GetResourceQuery query = new GetSurveyResourceQuery(ResourceType.TYPE_DATML_SDF, statId, reportingPeriod, collector);
    return (DatmlSdfSource) getResource(query, this.resourceConfig.getSurveyResourceStorage(), autoUpdate, client);
  }

  /**
   * Returns the resourceIdList in form of a List<Survey> of the saved surveys.
   *
   * @return List<Survey>
   */
  public List getLocalSurveys() throws ResourceStorageException {
    // Liste der lokal vorhandenen Erhebungen mit Beschreibungstext aus der jeweils neuesten Ressource (höchste
    // Versionsnummer).
    List sdfResourceIds = getAllResourceIds(ResourceType.TYPE_DATML_SDF, resourceConfig.getSurveyResourceStorage());
    // Keeps the highest version for each static id part, so each survey appears once even when
    // several versions are stored.
    Iterator it = sdfResourceIds.iterator();
    Map maxVersions = new HashMap();
    while (it.hasNext()) {
      String resourceId = (String) it.next();
      String preVersionPart = EidResourceId.getStaticPart(resourceId);
      String version = EidResourceIdWithVersion.getVersion(resourceId);
      String currentMaxVersion = (String) maxVersions.get(preVersionPart);
      String maxVersion;
      if (currentMaxVersion == null) {
        maxVersion = version;
      } else {
        // Versions are compared as integers, so "10" beats "9". A non-numeric version throws
        // NumberFormatException and aborts the whole listing.
        if (Integer.parseInt(version) > Integer.parseInt(currentMaxVersion)) {
          maxVersion = version;
        } else {
          maxVersion = currentMaxVersion;
        }
      }
      maxVersions.put(preVersionPart, maxVersion);
    }
    List surveys = new ArrayList(maxVersions.size());
    Iterator maxVersionsIt = maxVersions.entrySet().iterator();
    while (maxVersionsIt.hasNext()) {
      Map.Entry entry = (Map.Entry) maxVersionsIt.next();
      String preVersionPart = (String) entry.getKey();
      String version = (String) entry.getValue();
      // Rebuilds the id as static part plus version. This relies on the id being exactly these two
      // parts joined.
      String resourceId = preVersionPart + version;
      String erhebungsId = EidResourceId.getErhebungsId(resourceId);
      String description = null;
      try {
        // Calls doGetResource directly with auto update off and no client. That skips the query
        // cache and any download, so only local storage is read, though the resource cache is
        // still filled.
        DatmlSdfSource resource = (DatmlSdfSource) doGetResource(new GetSurveyResourceByResourceIdQuery(resourceId),
            resourceConfig.getSurveyResourceStorage(), false, null);
        GetSurveyDescriptionParser parser = new GetSurveyDescriptionParser();
        parser.parse(resource.getReader());
        String name = parser.getSurveyName();
        String label = parser.getSurveyLabel();
        // A non-empty label wins over the name. The description stays null if neither element was
        // found.
        if (label != null && label.length() > 0) {
          description = label;
        } else {
          description = name;
        }
      } catch (Exception e) {
        e.printStackTrace();
        description = "* Fehler: " + e.getMessage() + " *";
      }
      Survey survey = new Survey(erhebungsId, description, null);
      surveys.add(survey);
    }

    // Sorting is by survey id under German collation, not by description.
    final Collator collator = Collator.getInstance(Locale.GERMAN);
    Collections.sort(surveys, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        Survey s1 = (Survey) o1;
        Survey s2 = (Survey) o2;
        return collator.compare(s1.getErhebungsId().getErhebungsId(), s2.getErhebungsId().getErhebungsId());
      }
    });

    return surveys;
  }

  /**
   * Returns a SDFMetaResource object for the specified datmlRawVersion.
   *
   * @param datMlRawVersion
   *          DatML-RawVersion (must be six chars with leading zero chars).
   * @return SDFMetaResource object.
   * @throws NoResourceFoundException
   *           An exception that lets you know that no resource for the request has been found.
   * @throws ResourceStorageException
   *           An exception that provides information on a storage errors during save resource.
   * @throws TransferProtocolException
   *           Fehler bei Uebertragung vom Server.
   * @throws ResponseStatusException
   *           Unzulässiger Response-Status vom Server.
   */
  public SDFMetaResource getSdfMetaResource(String datMlRawVersion) throws NoResourceFoundException, ResourceStorageException,
      TransferProtocolException, ResponseStatusException {
    return getSdfMetaResource(datMlRawVersion, this.resourceConfig.isSdfMetaAutoUpdate(), null);
  }

  /**
   * Returns a SDFMetaResource object for the specified datmlRawVersion. If autoUpdate=true: Looks if a newer resource with the
   * specified datmlRawVersion is available. The SDFMetaResource object will fetch a new resource from the server if available, or
   * load a local saved if no new resource can be fetched from the server.
   *
   * @param datMlRawVersion
   *          DatML-RawVersion (must be six chars with leading zero chars).
   * @param autoUpdate
   *          Wenn diese Option gesetzt ist, gilt folgendes: Es wird nach Updates gesucht (wenn lokal eine Ressource vorhanden ist).
   *          Falls obwohl autoUpdate gesetzt ist nicht nach Updates gesucht wird, dann passiert nun folgendes: - Wenn lokal eine
   *          Ressource vorhanden ist, dann wird diese geladen. - Wenn lokal nicht vorhanden, dann wird diese vom Server geladen.
   *          <p>
   *          Das Suchen nach Updates geschieht nur in bestimmten zeitlichen Abständen (checkForNewUpdatesPeriodMinutes). Wenn
   *          nach dem letzten Updatecheck dieser Zeitraum nicht überschritten ist, wird also auch trotz autoUpdate = true nicht
   *          nach Updates gesucht.
   *          </p>
   * @param client
   *          Client zum Download der Ressource (darf null sein, dann wird der in der ResourceConfig konfigurierte Client verwendet
   *          ({@link ResourceConfig#getClient()}).
   * @return SDFMetaResource object.
   * @throws NoResourceFoundException
   *           An exception that lets you know that no resource for the request has been found.
   * @throws ResourceStorageException
   *           An exception that provides information on a storage errors during save resource.
   * @throws TransferProtocolException
   *           Fehler bei Uebertragung vom Server.
   * @throws ResponseStatusException
   *           Unzulässiger Response-Status vom Server.
   */
  public SDFMetaResource getSdfMetaResource(String datMlRawVersion, boolean autoUpdate, Client client)
      throws NoResourceFoundException, ResourceStorageException, TransferProtocolException, ResponseStatusException {

    GetResourceQuery query = new GetSDFMetaResourceQuery(datMlRawVersion);
    return (SDFMetaResource) getResource(query, this.resourceConfig.getSdfMetaResourceStorage(), autoUpdate, client);
  }

  /**
   * Returns an ascending sorted List<DatMlRawVersion> of DatMlRawVersion's in the SDFMetaResourceStorage.
   *
   * @return List with all datmlRawVersion's available locally in the configured ResourceStorage
   * @throws ResourceStorageException
   *           An exception that provides information on a storage errors during save resource.
   */
  public List getLocalDatMlRawVersions() throws ResourceStorageException {
    // Several stored ids can share one raw version. The set collapses them, and the result is
    // sorted in natural order.
    List sdfMetaResourceIds = getAllResourceIds(ResourceType.TYPE_SDFMETA, this.resourceConfig.getSdfMetaResourceStorage());
    Iterator it = sdfMetaResourceIds.iterator();
    Set datMlRawVersions = new HashSet();
    while (it.hasNext()) {
      String resourceId = (String) it.next();
      String datMlRawVersionPart = CommonResourceId.getDatMlRawVersion(resourceId);
      String prettyDatMlRawVersion = DatMlRawVersion.getPrettyDatMlRawVersionFromDatMlRawVerson(datMlRawVersionPart);
      DatMlRawVersion datMlRawVersion = new DatMlRawVersion(prettyDatMlRawVersion);
      if (!datMlRawVersions.contains(datMlRawVersion)) {
        datMlRawVersions.add(datMlRawVersion);
      }
    }
    List result = new ArrayList(datMlRawVersions.size());
    result.addAll(datMlRawVersions);
    Collections.sort(result);
    return result;
  }

  /**
   * Caches both outcomes per query key: the resource, or the reason code of a
   * NoResourceFoundException, which is rethrown later without touching storage or server. The key
   * holds the query, the auto update flag and the client. Storage, transfer and status errors are
   * not cached, so they retry on the next call. A null key disables this cache.
   */
  private Resource getResource(GetResourceQuery query, ResourceStorage resourceStorage, boolean autoUpdate, Client client)
      throws NoResourceFoundException, ResourceStorageException, TransferProtocolException, ResponseStatusException {
    Object queryKey = query.getQueryKey();

    if (queryKey != null) {
      // Auto update and client belong to the key, so a cached local miss or local copy does not
      // hide the later search on the server.
      queryKey = Arrays.asList(new Object[] { queryKey, Boolean.valueOf(autoUpdate), client });
      // Suche im QueryCache:
      Object queryRes = this.resourceQueryCache.get(queryKey);
      if (queryRes != null) {
        if (queryRes instanceof Integer) {
          throw new NoResourceFoundException(((Integer) queryRes).intValue());
        } else if (queryRes instanceof Resource) {
          return (Resource) queryRes;
        }
      }
    }

    try {
      // Suche nach Ressource:
      Resource resource = doGetResource(query, resourceStorage, autoUpdate, client);
      // Eintrag im QueryCache:
      if (queryKey != null) {
        this.resourceQueryCache.put(queryKey, resource);
      }
      return resource;
    } catch (NoResourceFoundException e) {
      // Reason in QueryCache eintragen:
      if (queryKey != null) {
        this.resourceQueryCache.put(queryKey, new Integer(e.getReason()));
      }
      throw e;
    }
  }

  /**
   * Finds the newest local resource, downloads when none exists or an update check is due, and
   * builds or reuses the Resource object.
   */
  private Resource doGetResource(GetResourceQuery query, ResourceStorage resourceStorage, boolean autoUpdate, Client clientParam)
      throws NoResourceFoundException, ResourceStorageException, TransferProtocolException, ResponseStatusException {
    Client client = clientParam;
    if (client == null) {
      client = this.resourceConfig.getClient();
    }
    // Auto update needs a client, either passed in or from the config.
    if (autoUpdate && client == null) {
      throw new IllegalStateException(
          "Bei aktiviertem Autoupdate muss ein Client zum Herunterladen der Ressourcen vom CORE.server angegeben werden.");
    }

    // Schritt 1:
    // Es wird lokal nach einer entsprechenden Ressource gesucht (ignoriere dabei Versionsunterschiede - also die
    // neueste lokal vorhandene Version ist gewünscht).
    List allResourceIds = getAllResourceIds(query.getResourceType(), resourceStorage);
    String resourceId = null;
    try {
      // Without auto update, "not found" is rethrown here. With it, resourceId stays null and the
      // newest resource is fetched from the server below.
      resourceId = query.getResourceId(allResourceIds);
      Contract.verify(resourceId != null, "ResourceId darf nicht null sein");
    } catch (NoResourceFoundException e) {
      if (autoUpdate) {
        // ggf. muss erst noch die Ressource vom Server heruntergeladen werden.
        // => Kein Reraise, doGetResource wird fortgesetzt.
      } else {
        throw e;
      }
    }

    // Falls lokal keine Ressource vorhanden ist (resourceId == null):
    // laden wir die aktuellste Ressource vom Server (unabhängig von der versionId).
    final String localResourceId = resourceId;
    // Stays null unless found in the resource cache. On every path the final object is put into
    // the resource cache under the final resourceId.
    Resource resource = null;
    byte[] resourceData = null;
    if (resourceId == null) {
      // A null local id asks the server for its newest resource, whatever the version.
      ResourceResponse response = query.downloadRessource(client, null);
      ResponseStatus resStatus = response.getStatus();
      // After saving, the id cache for this type is dropped so the next lookup sees the new file.
      if (resStatus == ResponseStatus.OK) {
        resourceId = response.getResourceId();
        resourceData = response.getResourceData();
        // Abspeichern im Storage:
        resourceStorage.saveResource(resourceId, resourceData);
        // Aktualisieren des Caches (lokale vorhandene Ressourcen):
        clearAllLocalResourceIds(query.getResourceType());
      } else {
        // Maps "no resource" statuses to reason codes 1 to 4, and "not available" to 0. Any other
        // non-OK status becomes a ResponseStatusException.
        if (resStatus == ResponseStatus.NO_RESOURCE_FOR_STAT_ID) {
          throw new NoResourceFoundException(NoResourceFoundException.NO_RESOURCE_FOR_STAT_ID);
        } else if (resStatus == ResponseStatus.NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE) {
          throw new NoResourceFoundException(NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE);
        } else if (resStatus == ResponseStatus.NO_RESOURCE_FOR_REPORTING_PERIOD) {
          throw new NoResourceFoundException(NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD);
        } else if (resStatus == ResponseStatus.NO_RESOURCE_FOR_COLLECTOR) {
          throw new NoResourceFoundException(NoResourceFoundException.NO_RESOURCE_FOR_COLLECTOR);
        } else if (resStatus == ResponseStatus.RESOURCE_NOT_AVAILABLE) {
          throw new NoResourceFoundException(NoResourceFoundException.NO_RESOURCE);
        }

        StringBuffer msg = new StringBuffer("Es ist ein Fehler beim Herunterladen einer Ressource aufgetreten:");
        msg.append(" Unzulässiger ResponseStatus: " + resStatus.toString());
        String errorMsg = response.getErrorText();
        if (errorMsg != null && errorMsg.length() > 0) {
          msg.append(", Fehler: " + errorMsg);
        }
        throw new ResponseStatusException(resStatus, errorMsg, msg.toString());
      }
    } else {
      // Update prüfen?
      boolean updateResource = false;
      // Taken once, before the request, so the recorded check time is the time the check started.
      Date currentTime = new Date();
      if (autoUpdate) {
        // Datum wann letztmals nach Updates gesucht wurde:
        Date lastUpdateCheck = resourceStorage.getLastUpdateCheck(localResourceId);
        // No recorded check means a check is due now.
        if (lastUpdateCheck == null) {
          // letzter Updatecheck ist nicht protokolliert:
          updateResource = true;
        } else {
          // 60L keeps the product in long. With the default 1440 minutes, 1440 × 60 × 1000 =
          // 86,400,000 ms, so a check logged at T is due again from T + 24h.
          long checkTime = lastUpdateCheck.getTime() + (this.checkForNewUpdatesPeriodMinutes * 60L * 1000L);
          if (currentTime.getTime() >= checkTime) {
            updateResource = true;
          }
        }
      }
      if (updateResource) {
        // Sends the local id so the server can answer RESOURCE_UPTODATE. For "no resource"
        // statuses the local copy is used and no check time is written, so the next uncached call
        // checks again.
        ResourceResponse response = query.downloadRessource(client, localResourceId);
        ResponseStatus resStatus = response.getStatus();
        if (resStatus == ResponseStatus.OK) {
          String tempResourceId = response.getResourceId();
          byte[] tempResourceData = response.getResourceData();
          // Abspeichern im Storage:
          resourceStorage.saveResource(tempResourceId, tempResourceData);
          // Aktualisieren des Caches (lokale vorhandene Ressourcen):
          clearAllLocalResourceIds(query.getResourceType());
          // Data from the download is kept, so step 2 is skipped and step 3 builds the new
          // resource.
          resourceId = tempResourceId;
          resourceData = tempResourceData;
        } else if (resStatus == ResponseStatus.RESOURCE_UPTODATE) {
          // Only this branch records the check time.
          LOG.info("Ressource '" + localResourceId + "' ist aktuell.");
          // Diese ID wurde jetzt geprüft. Protokollieren, damit ein Update-Check erst nach Ablauf von
          // checkForNewUpdatesPeriodMinutes wieder durchgeführt wird.
          resourceStorage.setLastUpdateCheck(localResourceId, currentTime);
        } else if (resStatus == ResponseStatus.RESOURCE_NOT_AVAILABLE || resStatus == ResponseStatus.NO_RESOURCE_FOR_STAT_ID
            || resStatus == ResponseStatus.NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE
            || resStatus == ResponseStatus.NO_RESOURCE_FOR_REPORTING_PERIOD
            || resStatus == ResponseStatus.NO_RESOURCE_FOR_COLLECTOR) {
          // Es ist auf Server keine entsprechende Ressource vorhanden. Die lokal gespeicherte Ressource wird verwendet.
          LOG.error("Es ist keine entsprechende Ressource auf dem Server vorhanden. Es wird die lokale Ressource '"
              + localResourceId + "' verwendet.");
        } else {
          // Any other status aborts, even though a local copy exists.
          StringBuffer msg = new StringBuffer("Es ist ein Fehler beim Herunterladen einer Ressource aufgetreten:");
          msg.append(" Unzulässiger ResponseStatus: " + resStatus.toString());
          String errorMsg = response.getErrorText();
          if (errorMsg != null && errorMsg.length() > 0) {
            msg.append(", Fehler: " + errorMsg);
          }
          throw new ResponseStatusException(resStatus, errorMsg, msg.toString());
        }
      }

      // Schritt 2:
      // Abrufen der Ressource aus Cache:
      // Falls im Schritt 1 lokal eine Ressource gefunden wurde, wurde diese bisher noch nicht ausgelesen.
      // Nach dem Update hat sich aber die (auch ggf. lokale Ressource) evtl. geändert.
      if (resourceData == null) {
        // Nach Ressource im Cache schauen:
        resource = (Resource) this.resourceCache.get(resourceId);
        // Storage is read only when the resource cache has no object for this id.
        if (resource == null) {
          // Ressource aus File-Storage lesen:
          resourceData = resourceStorage.getResource(resourceId);
        }
      }
    }

    // Schritt 3:
    // Erzeugen der Ressource falls noch nicht im Cache:
    if (resource == null) {
      // Erzeugen des Resource-Objektes:
      resource = query.createResource(resourceId, resourceData);
    }
    // Eintrag in Cache:
    this.resourceCache.put(resourceId, resource);
    return resource;
  }

  /**
   * Cached by type only, not by storage, so two storages for one type would share an entry. An
   * empty list is cached too. The cached list itself is returned.
   */
  private List getAllResourceIds(ResourceType type, ResourceStorage storage) throws ResourceStorageException {
    List resourceIdList = null;

    // Nachschlagen im Cache:
    resourceIdList = (List) this.allLocalResourceIdsCache.get(type);
    if (resourceIdList == null) {
      // Nachladen und Cachen:
      resourceIdList = storage.getResourceIds();
      this.allLocalResourceIdsCache.put(type, resourceIdList);
    }
    return resourceIdList;
  }

  /**
   * Apart from reset, this is the only place the id cache is invalidated.
   */
  private void clearAllLocalResourceIds(ResourceType type) {
    this.allLocalResourceIdsCache.remove(type);
  }

  /**
   * Returns a fixed id and cannot download, so it is only usable with auto update off, where a
   * non-null id never triggers a download.
   */
  private static class GetSurveyResourceByResourceIdQuery extends AbstractGetSurveyResourceQuery {
    private String resourceId;

    public GetSurveyResourceByResourceIdQuery(String resourceId) {
      super(ResourceType.TYPE_DATML_SDF);
      this.resourceId = resourceId;
    }

    @Override
    public Object getQueryKey() {
      return null; // kein Caching, dieser Query wird nur zum Nachlesen bei getLocalSurveys verwendet
    }

    @Override
    public String getResourceId(List allResourceIds) throws NoResourceFoundException {
      return this.resourceId;
    }

    @Override
    public ResourceResponse downloadRessource(Client client, String localResourceId) throws TransferProtocolException {
      throw new UnsupportedOperationException("downloadRessource()");
    }
  }

  /**
   * Thrown from endElement to stop parsing early. It is caught in parse and is not an error.
   */
  private static class ParsingFinishedException extends SAXException {
    public ParsingFinishedException() {
      super("Finished"); //$NON-NLS-1$
    }
  }

  /**
   * Collects the text of surveyName and surveyLabel inside the first survey element.
   */
  private class GetSurveyDescriptionParser extends DefaultHandler {

    private boolean inSurvey = false;
    private StringBuffer buffer;
    private String surveyName;
    private String surveyLabel;

    public void parse(Reader reader) throws Exception {
      // Needs the Xerces parser on the classpath. Otherwise createXMLReader throws a SAXException.
      String parser = "org.apache.xerces.parsers.SAXParser"; //$NON-NLS-1$
      XMLReader xmlReader = XMLReaderFactory.createXMLReader(parser);
      xmlReader.setContentHandler(this);
      xmlReader.setErrorHandler(this);
      // Namespace processing fills localName, which the handler matches on. Without it, SAX may
      // report an empty localName.
      xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
      // Externe Entities nicht aufloesen
      xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      try {
        xmlReader.parse(new InputSource(reader));
      } catch (ParsingFinishedException e) {
        // Parsen nach Ende des survey-Elements vorzeitig beendet.
      }
    }

    public String getSurveyName() {
      return surveyName;
    }

    public String getSurveyLabel() {
      return surveyLabel;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // Names are matched case-insensitively by local name, so any prefix is ignored.
      if ("survey".equalsIgnoreCase(localName)) { //$NON-NLS-1$
        inSurvey = true;
      } else if (inSurvey) {
        if ("surveyName".equalsIgnoreCase(localName)) { //$NON-NLS-1$
          // A fresh buffer per element. Text is collected only while a buffer exists, so text
          // outside these elements is dropped.
          buffer = new StringBuffer();
        } else if ("surveyLabel".equalsIgnoreCase(localName)) { //$NON-NLS-1$
          buffer = new StringBuffer();
        }
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if ("survey".equalsIgnoreCase(localName)) { //$NON-NLS-1$
        // Ending the first survey element stops parsing, so any later survey elements are never
        // read.
        throw new ParsingFinishedException();
      } else if (inSurvey) {
        if ("surveyName".equalsIgnoreCase(localName)) { //$NON-NLS-1$
          surveyName = buffer.toString();
          buffer = null;
        } else if ("surveyLabel".equalsIgnoreCase(localName)) { //$NON-NLS-1$
          surveyLabel = buffer.toString();
          buffer = null;
        }
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      if (this.buffer != null) {
        this.buffer.append(ch, start, length);
      }
    }
  }

}
