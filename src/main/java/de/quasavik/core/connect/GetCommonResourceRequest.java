package de.quasavik.core.connect;

import de.quasavik.core.connect.transfer.CoreCommunicationInterface;
import de.quasavik.core.resource.ResourceType;

/**
 * Basisklasse für Anfragen von Ressourcen, die nicht erhebungsspezifisch sind
 * oder nicht spezifisch für einen bestimmten Zeitraum gültig sind.
 */
public abstract class GetCommonResourceRequest extends Request {

    /**
     * Both values are optional, and null means not given. Subclasses only pick the resource type.
     */
    protected String datMlRawVersion;
    protected String currentResourceId;

    /**
     * @param datMlRawVersion
     *            Eingabe für die Eigenschaft DatML/RAW-Version
     * @param currentResourceId
     *            Eingabe für die Eigenschaft aktuelle Ressource-ID
     *            <p>
     *            Falls angegeben, wird der Inhalt auf Aktualität geprüft. Der
     *            Server gibt nur bei Nichtübereinstimmung der übergebenen ID
     *            mit der Ressource-ID des aktuellen Datenbestands auf dem
     *            Server einen Inhalt zurück, ansonsten ist das Feld
     *            "currentResourceAvailable" in der Antwort auf "true" gesetzt.
     *            </p>
     *            <p>
     *            Wird die Ressource-ID nicht angegeben (null), so wird ein
     *            neuester Datenbestand zurückgegeben und das Feld
     *            "currentResourceAvailable" in der Antwort ist auf "false"
     *            gesetzt.
     *            </p>
     */
    protected GetCommonResourceRequest(String datMlRawVersion, String currentResourceId) {
	// Nothing is validated here. The values are checked only in check, which Client runs before
	// sending.
	this.datMlRawVersion = datMlRawVersion;
	this.currentResourceId = currentResourceId;
    }

    /**
     * Liefert die angegebene Version des DatML-RAW-Formats.
     * 
     * @return die Version des DatML-RAW-Formats bzw. null, wenn keine angegeben.
     */
    public String getDatMlRawVersion() {
	return datMlRawVersion;
    }

    /**
     * Liefert die angegebene ID der aktuellen Ressource.
     * 
     * @return die ID der aktuellen Ressource bzw. null, wenn keine angegeben.
     */
    public String getCurrentResourceId() {
	return currentResourceId;
    }

    /**
     * Überprüfung der erhaltenen Eigenschaften auf Gültigkeit.
     */
    @Override
    public void check() throws IncompleteRequestException {
	// The resource type is checked first, so a subclass returning null fails before any format
	// checks.
	ResourceType resourceType = getResourceType();
	if (resourceType == null) {
	    throw new IncompleteRequestException("Kein Ressourcetyp angegeben.");
	}
	// The version and resource ID are format-checked only when present. A null value is always
	// accepted.
	if (datMlRawVersion != null) {
	    CoreCommunicationInterface.checkDatMlRawVersion(datMlRawVersion);
	}
	if (currentResourceId != null) {
	    CoreCommunicationInterface.checkCommonResourceId(currentResourceId);
	}
    }

    /**
     * Gibt an, welche Art von Ressource angefragt wird.
     * 
     * @return eine Konstante, die den angefragten Ressourcetyp angibt.
     */
    public abstract ResourceType getResourceType();
}
