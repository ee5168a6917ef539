package de.quasavik.core.connect;

import de.quasavik.core.connect.util.Contract;

import java.util.HashMap;

/** Niedriges Transferprotokoll für die Verbindung zum Server. */
public class TransferProtocol {
  /**
   * This must stay declared before HTTPS and OSCI. Static fields are initialised in order and the
   * constructor registers each instance here, so declaring it later would leave values null when
   * the constants are built.
   */
  private static HashMap values = new HashMap();

  private String protocol = null;

  /**
   * Liefert zum Namen des Protokolls das Objekt zurück.
   *
   * @param protocol Name des gewünschten Protokolles
   * @return zum Protokoll gehöriges Objekt
   */
  public static TransferProtocol getInstance(String protocol) {
    // The lookup ignores case, so "HTTPS" finds HTTPS. An unknown name fails Contract.verify, and
    // a null name throws a NullPointerException.
    Contract.verify(values.containsKey(protocol.toLowerCase()), "Unbekanntes Protokoll angegeben!");
    return (TransferProtocol) values.get(protocol.toLowerCase());
  }

  /**
   * Liefert den Namen des Transferprotokolles in Kleinbuchstaben zurück.
   *
   * @return Name des Protokolles
   */
  @Override
  public String toString() {
    return protocol;
  }

  /**
   * Überschriebenes equals des Objektes
   *
   * @param obj Objekt mit dem verglichen werden soll.
   * @return true bei Gleichheit, sonst false
   */
  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    /*
     * Zunächst wird sicher gestellt, dass das übergebene Objekt vom selben Typ ist
     */
    if (obj instanceof TransferProtocol) {
      TransferProtocol other = (TransferProtocol) obj;
      // Compares the lowercase names stored by the constructor.
      result = protocol.equals(other.protocol);
    }
    return result;
  }

  /**
   * Verwendet das Verbindungsprotokoll <code>HTTPS</code>
   */
  public static final TransferProtocol HTTPS = new TransferProtocol("https");

  /**
   * Verwendet das Verbindungsprotokoll <code>OSCI</code>
   */
  public static final TransferProtocol OSCI = new TransferProtocol("osci");

  /**
   * Erzeugt das TransferProtocol-Objekt für das Protokoll <code>pProtocol</code> und registriert es.
   *
   * @param pProtocol Name des Protokolles, wird in Kleinbuchstaben abgelegt
   */
  private TransferProtocol(String pProtocol) {
    protocol = pProtocol.toLowerCase();
    values.put(protocol, this);
  }
}
