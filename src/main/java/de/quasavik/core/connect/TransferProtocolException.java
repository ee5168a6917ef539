package de.quasavik.core.connect;

import java.io.IOException;

/** Exception welche bei fehlerhafter Kontaktaufnahme geworfen wird. */
public class TransferProtocolException extends IOException {
  /**
   * As an IOException subtype it is caught by any IOException handler. The fields are
   * package-visible, not private.
   */
  ServerAddress address;
  TransferProtocol protocol;
  int code;
  String text;

  /**
   * Erzeugt ein neues <code>TransferProtocolException</code>-Objekt mit den relevanten Daten.
   *
   * @param address Addresse an welche es Probleme gab
   * @param protocol Protokoll mit welchem eine Kontaktaufnahme nicht möglich war.
   * @param code Statuscode welcher vom Server retourniert wurde.
   * @param text Statustext welcher vom Server retourniert wurde.
   */
  public TransferProtocolException(
      ServerAddress address, TransferProtocol protocol, int code, String text) {
    // The status text also becomes the message, so getMessage and getStatusText return the same
    // value.
    super(text);
    this.address = address;
    this.protocol = protocol;
    this.code = code;
    this.text = text;
  }

  /**
   * Liefert die angesprochene Server-Addresse zurück.
   *
   * @return Server-Addresse
   */
  public ServerAddress getAddress() {
    return address;
  }

  /**
   * Liefert das Protokoll welches zur Kontaktaufnahme verwendet wurde zurück.
   *
   * @return Protokoll
   */
  public TransferProtocol getTransferProtocol() {
    return protocol;
  }

  /**
   * Liefert den Statuscode welcher vom Server retourniert wurde.
   *
   * @return Statuscode
   */
  public int getStatusCode() {
    return code;
  }

  /**
   * Liefert den Statustext welcher vom Server retourniert wurde.
   *
   * @return Statustext
   */
  public String getStatusText() {
    return text;
  }
}
