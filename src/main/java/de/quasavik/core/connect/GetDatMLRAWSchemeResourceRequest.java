package de.quasavik.core.connect;

import de.quasavik.core.resource.ResourceType;

/**
 * Eine Anfrage auf Bereitstellung einer DatML-RAW-Schema-Ressource, die nicht erhebungsspezifisch ist bzw. nicht
 * spezifisch für einen bestimmten Zeitraum gültig ist (-> common resource).
 * <p>
 * Im Unterschied zum abstrakten Basistyp {@link GetCommonResourceRequest} erbt diese Version die Verarbeitung komplett
 * von der Basisklasse und ist nur für den Ressourcetyp DatML-RAW-Schema spezialisiert.
 * </p>
 */
public class GetDatMLRAWSchemeResourceRequest extends GetCommonResourceRequest {

    /**
     * Standardkonstruktor.
     * 
     * @param datMlRawVersion
     *            Eingabe für die Eigenschaft DatML/RAW-Version
     * @param currentResourceId
     *            Eingabe für die Eigenschaft aktuelle Ressource-ID
     *            <p>
     *            Falls angegeben, wird der Inhalt auf Aktualität geprüft. Der Server gibt nur bei Nichtübereinstimmung
     *            der übergebenen ID mit der Ressource-ID des aktuellen Datenbestands auf dem Server einen Inhalt
     *            zurück, ansonsten ist das Feld "currentResourceAvailable" in der Antwort auf "true" gesetzt.
     *            </p>
     *            <p>
     *            Wird die Ressource-ID nicht angegeben (null), so wird ein neuester Datenbestand zurückgegeben und das
     *            Feld "currentResourceAvailable" in der Antwort ist auf "false" gesetzt.
     *            </p>
     */
    public GetDatMLRAWSchemeResourceRequest(String datMlRawVersion, String currentResourceId) {
	// The construction and checks are inherited unchanged from GetCommonResourceRequest.
	super(datMlRawVersion, currentResourceId);
    }

    /**
     * Gibt an, welche Art von Ressource angefragt wird.
     * 
     * @return eine Konstante, die den angefragten Ressourcetyp angibt.
     */
    @Override
    public ResourceType getResourceType() {
	// This constant selects the DatML/RAW schema resource. The request is sent through
	// Client.send(GetCommonResourceRequest).
	return ResourceType.TYPE_DATML_RAW_SCHEME;
    }
}
