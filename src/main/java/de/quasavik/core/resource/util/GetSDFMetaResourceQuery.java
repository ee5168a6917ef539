/*
 * Fetches the SDF meta resource, optionally restricted to one DatML/RAW version given in pretty
 * format and checked in the constructor. `downloadRessource` sends one `GetSDFMetaResourceRequest`
 * through the client. `getResourceId` picks the newest id from a list of available ids. Without a
 * version it picks the greatest whole id. With a version it converts it to id format and keeps the
 * greatest version among ids whose DatML/RAW part matches. `equals` and `hashCode` depend only on
 * the version, so the query itself serves as its key.
 */
package de.quasavik.core.resource.util;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.GetSDFMetaResourceRequest;
import de.quasavik.core.connect.IncompleteRequestException;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.connect.UnsupportedProtocolException;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.Resource;
import de.quasavik.core.resource.ResourceType;
import de.quasavik.core.resource.SDFMetaResource;

import java.util.Iterator;
import java.util.List;

/**
 * Repräsentiert eine Anforderung, eine Version der SDF-Meta-Ressource für
 * eine bestimmte DatML-/RAW-Version abzurufen. Die gewünschte DatML-/RAW-Version
 * ist optional. Wenn sie angegeben wird, dann wird die aktuellste Version der
 * SDF-Meta-Ressource zu dieser DatML-/RAW-Version herunter geladen. Wenn sie
 * nicht angegeben wird, dann wird die aktuellste Version der SDF-Meta-Ressource
 * erfasst.
 */
public class GetSDFMetaResourceQuery extends GetResourceQuery {

    /**
     * Null means no version constraint; a non-null value is always in pretty format once
     * construction succeeds.
     */
    private String datMlRawVersion;

    /**
     * Konstruktor.
     * @param datMlRawVersion gewünschte DatML-/RAW-Version als für die die SDFMeta-
     * Ressource geladen werden sollte (optional).
     */
    public GetSDFMetaResourceQuery(String datMlRawVersion) {
        super(ResourceType.TYPE_SDFMETA);
        this.datMlRawVersion = datMlRawVersion;
        if (this.datMlRawVersion != null) {
            // Only a value that fails the pretty-format check is rejected; null skips validation
            // entirely.
            if (DatMlRawVersion.isValidPrettyDatMlRawVersion(this.datMlRawVersion)) {
            } else {
                throw new IllegalArgumentException("Ungültige DatML/RAW-Version übergeben.");
            }
        }
    }

    @Override
    public ResourceResponse downloadRessource(final Client client, final String localResourceId) throws TransferProtocolException {
        // The version is passed as is, so a null value sends a request without a version.
        GetSDFMetaResourceRequest request = new GetSDFMetaResourceRequest(datMlRawVersion, localResourceId);
        try {
            return client.send(request);
        } catch (IncompleteRequestException e) {
            // Both checked exceptions are rethrown unchecked, so only `TransferProtocolException`
            // appears in the signature.
            throw new RuntimeException(e);
        } catch (UnsupportedProtocolException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj != null) {
            // Exact class comparison, so instances of a subclass never count as equal.
            if (GetSDFMetaResourceQuery.class.equals(obj.getClass())) {
                GetSDFMetaResourceQuery other = (GetSDFMetaResourceQuery) obj;
                // Two version-less queries are equal; otherwise the version strings must match
                // exactly.
                if (this.datMlRawVersion == null && other.datMlRawVersion == null) {
                    equals = true;
                } else if (this.datMlRawVersion != null && this.datMlRawVersion.equals(other.datMlRawVersion)) {
                    equals = true;
                }
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        int hashCode;
        // All version-less queries share the class's hash, which stays consistent with `equals`.
        if (this.datMlRawVersion == null) {
            hashCode = GetSDFMetaResourceQuery.class.hashCode();
        } else {
            hashCode = this.datMlRawVersion.hashCode();
        }
        return hashCode;
    }

    @Override
    public Object getQueryKey() {
        // Returning the query itself makes any key-based lookup depend on the `equals` and
        // `hashCode` above.
        return this;
    }

    @Override
    public String getResourceId(List allResourceIds) throws NoResourceFoundException {
        if (allResourceIds.size() > 0) {
            // Aktuellste SDFMeta-Ressource ermitteln.
            String datMlRawVersionResIdFormat = null;
            if (this.datMlRawVersion != null) {
                // Converted once before the loop so it can be compared with the DatML/RAW part
                // taken from each id.
                datMlRawVersionResIdFormat = DatMlRawVersion.getDatMlRawVersionFromPrettyDatMlRawVersion(this.datMlRawVersion);
            }
            Iterator it = allResourceIds.iterator();
            String tmpResult = null;
            String tmpVersion = null;
            while (it.hasNext()) {
                String currentResourceId = (String) it.next();
                if (this.datMlRawVersion == null) {
                    // Größte Version ersetzen.
                    if (tmpResult == null) {
                        tmpResult = currentResourceId;
                    } else {
                        // String comparison is character by character, not numeric; with equal ids
                        // the first one seen is kept.
                        if (currentResourceId.compareTo(tmpResult) > 0) {
                            tmpResult = currentResourceId;
                        }
                    }
                } else {
                    // Nur DatML/RAW abgleichen.
                    String currentDatMlRawVersion = CommonResourceId.getDatMlRawVersion(currentResourceId);
                    // The comparison is called on the extracted part, so the converted target may
                    // be null without an exception here.
                    if (currentDatMlRawVersion.equals(datMlRawVersionResIdFormat)) {
                        // Wenn DatML/RAW stimmt.
                        String currentVersion = CommonResourceId.getVersion(currentResourceId);
                        if (tmpResult == null) {
                            tmpResult = currentResourceId;
                            tmpVersion = currentVersion;
                        } else {
                            // The version parts are also compared as strings; an equal version
                            // does not replace the earlier match.
                            if (currentVersion.compareTo(tmpVersion) > 0) {
                                tmpResult = currentResourceId;
                                tmpVersion = currentVersion;
                            }
                        }
                    }
                }
            }
            // Still null when no id had the requested DatML/RAW version.
            if (tmpResult == null) {
                throw new NoResourceFoundException(NoResourceFoundException.NO_RESOURCE);
            } else {
                return tmpResult;
            }
        } else {
            throw new NoResourceFoundException(NoResourceFoundException.NO_RESOURCE);
        }
    }

    @Override
    public Resource createResource(String resourceId, byte[] resourceData) {
        return new SDFMetaResource(resourceId, resourceData);
    }
}
