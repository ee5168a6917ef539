package de.quasavik.core.resource.util;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.GetSurveyDefinitionResourceRequest;
import de.quasavik.core.connect.GetSurveyResourceRequest;
import de.quasavik.core.connect.IncompleteRequestException;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.connect.UnsupportedProtocolException;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.ResourceType;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * Query, um eine aktuelle Erhebungsressource für eine bestimmte Statistiknummer,
 * meldende Stelle und einen bestimmten Berichtszeitraum zu bestellen.
 */
public class GetSurveyResourceQuery extends AbstractGetSurveyResourceQuery {

    /** Statistiknummer. */
    private String statId;
    
    /** Berichtszeitraum. */
    private String reportingPeriod;
    
    /** Meldende Stelle. */
    private String collector;
    
    /** Hashcode, um sich einen erneuten Aufruf und eine Neuberechnung zu ersparen. */
    private Integer hashCode;
    
    /**
     * Konstruktor.
     * 
     * @param type Ressourcentyp gemäß {@link ResourceType}
     * @param statId Statistiknummer
     * @param reportingPeriod Berichtszeitraum
     * @param collector Meldende Stelle
     */
    public GetSurveyResourceQuery(final ResourceType type, final String statId, final String reportingPeriod, final String collector) {
        super(type);
        this.statId = statId;
        this.reportingPeriod = reportingPeriod;
        this.collector = collector;
    }
    
    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        if (obj != null) {
            if (GetSurveyResourceQuery.class.equals(obj.getClass())) {
                GetSurveyResourceQuery other = (GetSurveyResourceQuery) obj;
                // This calls equals on this query's own fields, so statId, reportingPeriod and
                // collector must be non-null.
                if (super.type.equals(other.type) && this.statId.equals(other.statId) && this.reportingPeriod.equals(other.reportingPeriod) && this.collector.equals(other.collector)) {
                    equals = true;
                }
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // The cached hash assumes type, statId, reportingPeriod and collector do not change after
        // the first call. In this class the three strings are only set in the constructor.
        if (this.hashCode == null) {
            // Equal queries build the same concatenated string, so the hash agrees with equals.
            StringBuffer hash = new StringBuffer();
            hash.append(this.type.getTypeId());
            hash.append(this.statId);
            hash.append(this.reportingPeriod);
            hash.append(this.collector);
            this.hashCode = new Integer(hash.toString().hashCode());
        }
        return this.hashCode.intValue();
    }
    
    @Override
    public Object getQueryKey() {
        // The query itself is the key, so equals and hashCode decide which queries count as the
        // same.
        return this;
    }

    @Override
    public String getResourceId(List allResourceIds) throws NoResourceFoundException {
        return getCurrentResourceId(this.statId, this.reportingPeriod, this.collector, allResourceIds);
    }

    @Override
    public ResourceResponse downloadRessource(final Client client, final String localResourceId) throws TransferProtocolException {
        GetSurveyResourceRequest request = null;
        // Only TYPE_DATML_SDF can be downloaded. Any other type fails with
        // IllegalArgumentException.
        if (ResourceType.TYPE_DATML_SDF.equals(this.type)) {
            // The request takes collector before reportingPeriod, unlike this class's constructor.
            request = new GetSurveyDefinitionResourceRequest(this.statId, this.collector, this.reportingPeriod, localResourceId);
            try {
                return client.send(request);
            } catch (IncompleteRequestException e) {
                throw new RuntimeException(e);
            } catch (UnsupportedProtocolException e) {
                throw new RuntimeException(e);
            }
        } else {
            throw new IllegalArgumentException("Nicht unterstützter Typ '" + type + "'.");
        }
    }

    /**
     * Aktuelle Ressourcen-ID mit einer Liste von verfügbaren Ressourcen-IDs
     * abgleichen und die aktuelle Ressourcen-ID ermitteln.
     * @param statId Statistiknummer gemäß {@link #statId}.
     * @param reportingPeriod Berichtszeitraum gemäß {@link #reportingPeriod}
     * @param collector Meldende Stelle gemäß {@link #collector}
     * @param allResourceIds Alle verfügbaren Ressourcen-IDs.
     * @return Aktuelle Ressourcen-ID.
     * @throws NoResourceFoundException wenn keine passende Ressourcen-ID gefunden wurde.
     */
    private String getCurrentResourceId(final String statId, final String reportingPeriod, final String collector, final List allResourceIds) throws NoResourceFoundException {
        // The filters run in a fixed order, and each returns null when nothing is left, which sets
        // the reason code. The codes are 0 for no ID of the right format and type, 1 for statistic
        // number, 2 for kind of period, 3 for period and 4 for collector. The collector filter
        // runs after the period filter, so its fallback to collector 99 only looks inside the
        // newest matching period.
        int noResourceFoundReason = NoResourceFoundException.NO_RESOURCE;
        String resourceId = null;
        // Auf jeden Fall nur Ressourcen-IDs des richtigen Ressourcentyps.
        List resourceIds = listAllResourceIdsWithType(allResourceIds);
        if (resourceIds != null) {
            // Erhebungsnummer muss stimmen.
            resourceIds = listCurrentStatIdResourceIds(resourceIds, statId);
            if (resourceIds != null) {
                // Jahres-, Monats- bzw. Tagesdaten müssen stimmen.
                resourceIds = listCurrentTypeOfReportingPeriodResourceIds(resourceIds, reportingPeriod);
                if (resourceIds != null) {
                    // Berichtsperiode wird bewertet. Größte Periode zählt.
                    resourceIds = listCurrentReportingPeriodResourceIds(resourceIds, reportingPeriod);
                    if (resourceIds != null) {
                        // Stelle, die berichtet muss stimmen.
                        resourceIds = listCurrentCollectorResourceIds(resourceIds, collector);
                        if (resourceIds != null) {
                            // Höchste Version wird gewählt. Nicht null zurück geben.
                            resourceId = selectCurrentRessourceId(resourceIds);
                        } else {
                            // Keine aktuelle Stelle gefunden, die berichtet hat.
                            noResourceFoundReason = NoResourceFoundException.NO_RESOURCE_FOR_COLLECTOR;
                        }
                    } else {
                        // Keine aktuelle Periode gefunden.
                        noResourceFoundReason = NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD;
                    }
                } else {
                    // Keine aktuellen Daten für die Art des Berichtszeitraums gefunden.
                    noResourceFoundReason = NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE;
                }
            } else {
                // Keine aktuellen Daten für die Erhebungsnummer gefunden.
                noResourceFoundReason = NoResourceFoundException.NO_RESOURCE_FOR_STAT_ID;
            }
        }
        if (resourceId == null) {
            throw new NoResourceFoundException(noResourceFoundReason);
        } else {
            return resourceId;
        }
    }

    /**
     * Listet alle numerischen, 21-stelligen Ressource-IDs auf, deren Typanteil
     * zum Ressourcentyp-Pattern passt.
     * @param allResourceIds Liste aller Ressourcen-IDs.
     * @return Liste mit Ressourcen-IDs oder <code>null</code>.
     */
    private List listAllResourceIdsWithType(final List allResourceIds) {
        // IDs are read by fixed offsets: digit 0 is not checked, 1–4 statistic number, 5–10
        // period, 11–12 collector, 13–16 type, 17–20 version. Example: 012342012010500100003 has
        // statistic number 1234, period 201201, collector 05, type 0010 and version 0003.
        Vector allResourceIdsWithType = new Vector();
        Iterator it = allResourceIds.iterator();
        while (it.hasNext()) {
            String resourceId = (String) it.next();
            if (resourceId.length() == SDFResourceConstants.SDF_RESOURCE_ID_LENGTH) {
                // The length and digit checks make the later substring and parseInt calls on these
                // IDs succeed.
                if (isNumeric(resourceId)) {
                    Matcher m = resourceTypePattern.matcher(resourceId.substring(13, 17));
                    if (m.matches()) {
                        allResourceIdsWithType.add(resourceId);
                    }
                }
            }
        }
        if (allResourceIdsWithType.isEmpty()) {
            return null;
        } else {
            return allResourceIdsWithType;
        }
    }

    /**
     * Ermittelt die Statistiknummer-konformen Ressourcen-IDs.
     * @param resourceIds Bereits gefilterte Liste von Ressourcen-IDs.
     * @param statId Gewünschte Statistiknummer, nach der gefiltert werden soll.
     * @return Statistiknummer-gefilterte Liste von Ressourcen-IDs oder <code>null</code>.
     */
    private List listCurrentStatIdResourceIds(final List resourceIds, final String statId) {
        Vector currentStatIdResourceIds = new Vector();
        // Nur vierstellige Statistiknummern werden berücksichtigt.
        if (statId.length() == 4) {
            Iterator it = resourceIds.iterator();
            while (it.hasNext()) {
                String resourceId = (String) it.next();
                if (resourceId.regionMatches(1, statId, 0, statId.length())) {
                    currentStatIdResourceIds.add(resourceId);
                }
            }
        }
        if (currentStatIdResourceIds.isEmpty()) {
            return null;
        } else {
            return currentStatIdResourceIds;
        }
    }

    /**
     * Ermittelt die Erhebungsperioden-konformen Ressourcen-IDs.
     * @param resourceIds Bereits gefilterte Liste von Ressourcen-IDs.
     * @param reportingPeriod Gewünschter Berichtszeitraum.
     * @return Erhebungsperiode-gefilterte Liste von Ressourcen-IDs oder <code>null</code>.
     */
    private List listCurrentTypeOfReportingPeriodResourceIds(final List resourceIds, final String reportingPeriod) {
        Vector currentTypeOfReportingPeriodResourceIds = new Vector();
        Iterator it = resourceIds.iterator();
        while (it.hasNext()) {
            String resourceId = (String) it.next();
            // This compares the third period digit of the ID (index 7) with the third character of
            // reportingPeriod, which therefore needs at least three characters.
            if (resourceId.charAt(7) == (reportingPeriod.charAt(2))) {
                currentTypeOfReportingPeriodResourceIds.add(resourceId);
            }
        }
        if (currentTypeOfReportingPeriodResourceIds.isEmpty()) {
            return null;
        } else {
            return currentTypeOfReportingPeriodResourceIds;
        }
    }

    /**
     * Ermittelt die Berichtsperioden-konformen Ressourcen-IDs.
     * @param resourceIds Bereits gefilterte Liste von Ressourcen-IDs.
     * @param reportingPeriod Gewünschter Berichtszeitraum.
     * @return Berichtsperioden-gefilterte Liste von Ressourcen-IDs oder <code>null</code>.
     */
    private List listCurrentReportingPeriodResourceIds(final List resourceIds, final String reportingPeriod) {
        Vector currentReportingPeriodResourceIds = new Vector();
        // reportingPeriod must parse as an int. The result keeps every ID with the greatest period
        // not above it. For example, a request for 201206 with periods 201112, 201203, 201203 and
        // 201209 keeps both 201203 IDs.
        int currentPeriodInt = Integer.parseInt(reportingPeriod);
        int lastPeriodInt = 0;
        Iterator it = resourceIds.iterator();
        while (it.hasNext()) {
            String resourceId = (String) it.next();
            int periodInt = Integer.parseInt(resourceId.substring(5, 11));
            if (periodInt <= currentPeriodInt) {
                if (periodInt > lastPeriodInt) {
                    lastPeriodInt = periodInt;
                    // A larger period discards the IDs collected for a smaller one.
                    currentReportingPeriodResourceIds.clear();
                    currentReportingPeriodResourceIds.add(resourceId);
                } else if (periodInt == lastPeriodInt) {
                    currentReportingPeriodResourceIds.add(resourceId);
                }
            }
        }
        if (currentReportingPeriodResourceIds.isEmpty()) {
            return null;
        } else {
            return currentReportingPeriodResourceIds;
        }
    }

    /**
     * Ermittelt die Berichtende-Stellen-konformen Ressourcen-IDs.
     * @param resourceIds Bereits gefilterte Liste von Ressourcen-IDs.
     * @param collector Gewünschte meldende Stelle.
     * @return Nach berichtender Stelle gefilterte Liste von Ressourcen-IDs oder <code>null</code>.
     */
    private List listCurrentCollectorResourceIds(final List resourceIds, final String collector) {
        Vector currentReporterResourceIds = new Vector();
        Iterator it = resourceIds.iterator();
        while (it.hasNext()) {
            String resourceId = (String) it.next();
            if (resourceId.substring(11, 13).equals(collector)) {
                currentReporterResourceIds.add(resourceId);
            }
        }
        // Wenn nichts gefunden wurde, dann werden ersatzweise Ressourcen-IDs
        // mit der Stelle 99 genommen. Ist collector bereits 99,
        // dann wird hier nicht geprüft.
        if (currentReporterResourceIds.isEmpty() && !"99".equals(collector)) {
            it = resourceIds.iterator();
            while (it.hasNext()) {
                String resourceId = (String) it.next();
                if (resourceId.substring(11, 13).equals("99")) {
                    currentReporterResourceIds.add(resourceId);
                }
            }
        }
        if (currentReporterResourceIds.isEmpty()) {
            return null;
        } else {
            return currentReporterResourceIds;
        }
    }

    /**
     * Ermittelt die aktuellste Ressource-ID.
     * @param resourceIds Nicht leere Liste von Ressourcen-IDs.
     * @return Ressourcen-ID mit der höchsten Version.
     */
    private String selectCurrentRessourceId(final List resourceIds) {
        Iterator it = resourceIds.iterator();
        // The list is non-empty here because each filter returns null instead of an empty list.
        String curentVersionResourceId = (String) it.next();
        while (it.hasNext()) {
            String resourceId = (String) it.next();
            // Versions are compared as numbers. On equal versions the first ID in list order
            // stays.
            if (Integer.parseInt(resourceId.substring(17, 21)) > Integer.parseInt(curentVersionResourceId.substring(17, 21))) {
                curentVersionResourceId = resourceId;
            }
        }
        return curentVersionResourceId;
    }

    /**
     * Prüft, ob der übergebene String numerisch ist oder nicht. Ein String ist
     * dann numerisch, wenn er nur aus Zahlen besteht.
     * @param string Zu prüfender String.
     * @return <code>true</code>, wenn der String nur aus Zahlen besteht und
     * <code>false</code>, wenn im String außer den Zahlen auch ein anderes Zeichen
     * enthalten ist.
     */
    private boolean isNumeric(final String string) {
        boolean numeric;
        if (string != null && string.length() > 0) {
            numeric = true;
            char[] chars = string.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Character.isDigit also accepts non-ASCII Unicode digits. Null and empty strings
                // count as non-numeric.
                if (!Character.isDigit(chars[i])) {
                    numeric = false;
                    break;
                }
            }
        } else {
            numeric = false;
        }
        return numeric;
    }
}
