package de.quasavik.core.connect;

import de.quasavik.core.connect.document.DatMLRawDocument;
import de.quasavik.core.connect.util.Contract;

/**
 * Klasse zum Versenden von DatML/RAW-Daten
 * 
 * @see Client#send(DataDelivery)
 */
public class DataDelivery extends Request {
  /**
   * The data stays null only after the default constructor. setData rejects a null or empty
   * document.
   */
  private DatMLRawDocument data = null;
  private String fileName;

  /**
   * Standardkonstruktor
   */
  public DataDelivery() {
    // nix
  }

  /**
   * The file name is optional and stays null here.
   */
  public DataDelivery(DatMLRawDocument data) {
    this(data, null);
  }

  /**
   * @param data
   *          Rohdaten
   * @param fileName
   *          optional
   * 
   */
  public DataDelivery(DatMLRawDocument data, String fileName) {
    setFileName(fileName);
    setData(data);
  }

  /**
   * @return the data
   */
  public DatMLRawDocument getData() {
    return data;
  }

  /**
   * @param data
   *          the data to set
   */
  public void setData(DatMLRawDocument data) {
    Contract.verify(data != null && data.isDocumentSet(),
        "Kein DatML/RAW-Dokument angegeben");
    this.data = data;
  }

  /**
   * @return the fileName
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * @param fileName
   *          the fileName to set
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * This catches a delivery that was default-constructed and never filled. The file name is not
   * checked because it is optional.
   */
  @Override
  public void check() throws IncompleteRequestException {
    check(data);
  }

  /**
   * Prueft das Dokument einer Lieferung oder Pruefanfrage.
   */
  static void check(DatMLRawDocument data) throws IncompleteRequestException {
    String message = null;

    if (data == null) {
      message = "Kein DatML/RAW-Dokument angegeben!";
    }
    else if (!data.isDocumentSet()) {
      message = "Das enthaltene DatML/RAW-Dokument ist leer!";
    }

    if (message != null) {
      throw new IncompleteRequestException(message);
    }
  }
}
