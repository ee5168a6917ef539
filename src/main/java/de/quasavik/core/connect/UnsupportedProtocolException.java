package de.quasavik.core.connect;

import java.io.IOException;

/** Wird geworfen, wenn ein nicht unterstütztes Transferprotokoll verwendet werden soll. */
public class UnsupportedProtocolException extends IOException {

  /**
   * Erzeugt eine neue UnsupportedProtocolException.
   *
   * @param s Zusatzinformation.
   */
  public UnsupportedProtocolException(String s) {
    // As an IOException subtype it reaches IOException handlers. The no-argument form leaves the
    // message null.
    super(s);
  }

  /** Erzeugt eine neue UnsupportedProtocolException. */
  public UnsupportedProtocolException() {}
}
