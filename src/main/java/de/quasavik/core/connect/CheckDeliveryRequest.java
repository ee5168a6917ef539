package de.quasavik.core.connect;

import de.quasavik.core.connect.document.DatMLRawDocument;
import de.quasavik.core.connect.util.Contract;

/**
 * Klasse zum Pruefen von DatML/RAW-Daten, ohne sie einzuliefern
 * 
 * @see Client#send(CheckDeliveryRequest)
 */
public class CheckDeliveryRequest extends Request {
  private DatMLRawDocument data = null;
  private String fileName;
  private InspectionLevel inspectionLevel = null;

  /**
   * @param data
   *          Rohdaten
   */
  public CheckDeliveryRequest(DatMLRawDocument data) {
    this(data, null);
  }

  /**
   * @param data
   *          Rohdaten
   * @param fileName
   *          optional
   */
  public CheckDeliveryRequest(DatMLRawDocument data, String fileName) {
    Contract.verify(data != null && data.isDocumentSet(),
        "Kein DatML/RAW-Dokument angegeben");
    this.data = data;
    this.fileName = fileName;
  }

  /**
   * @return the data
   */
  public DatMLRawDocument getData() {
    return data;
  }

  /**
   * @return the fileName
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * @return die Prueftiefe oder null, wenn keine angegeben ist
   */
  public InspectionLevel getInspectionLevel() {
    return inspectionLevel;
  }

  /**
   * @param inspectionLevel
   *          die Prueftiefe oder null
   */
  public void setInspectionLevel(InspectionLevel inspectionLevel) {
    this.inspectionLevel = inspectionLevel;
  }

  @Override
  public void check() throws IncompleteRequestException {
    DataDelivery.check(data);
  }
}
