package de.quasavik.core.connect;

import de.quasavik.core.connect.util.Contract;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Diese Klasse kapselt eine Serveradresse der COREapp.
 * <br>
 * <br>Sie wird der CoreCommunication-Klasse zur 
 * Initialisierung uebergeben und kapselt alle Protokolle 
 * und dazwischen liegende Server unter einem logischen Namen.
 * 
 * @see CoreCommunication
 * @see TransferProtocol
 */

public class ServerAddress
{

  private static final String TEST_HOST_SYSTEM_PROP = "core.connect.serveraddress.test.host";
  private static final String TEST_PORT_SYSTEM_PROP = "core.connect.serveraddress.test.port";
  /**
   * Must stay above CORE1. Static fields initialize in textual order, and the constructor
   * registers each instance in this map.
   */
  private static final HashMap values = new HashMap();
  private String name = null;
  /**
   * At most one URI per protocol; addProtocol refuses a second entry for the same protocol.
   */
  private HashMap protocols = new HashMap();
  
  /**
   * Globale Statische Instanz des Core Servers, ueber die man mit dem realen COREapp-Server kommunizieren 
   * kann.
   */
  public static final ServerAddress CORE1 = new ServerAddress("CORE1");
  
  /**
   * Runs after CORE1 has been constructed and registered, because static initializers execute in
   * textual order.
   */
  static
  {
    try 
    {
      URI core1Uri = new URI("https", null, "core.estatistik.de", 443, "/core/", null, null);
      CORE1.addProtocol(TransferProtocol.HTTPS, core1Uri);
      
      // Not kept in a field; it stays reachable only through getInstance("TEST"), because the
      // constructor registers it.
      ServerAddress werum = new ServerAddress("TEST");
      // Host and port are read once, at class initialization, so system property changes made
      // later have no effect.
      URI werumUri = new URI("https", null, getTestHost(), getTestPort(), "/core/", null, null);
      werum.addProtocol(TransferProtocol.HTTPS, werumUri);
    }
    catch (URISyntaxException exc)
    {
      exc.printStackTrace();
      // The assertion fires only when assertions are enabled. Otherwise the trace is printed and
      // the class still loads, but a server may be left without its HTTPS entry.
      assert (false);
    }
  }
  
  /**
   * Liefert die eine Instanz des Core Servers, ueber die man mit dem realen COREapp-Server kommunizieren 
   * kann
   * @param name Name des Servers
   * @return Liefert Core Server
   */
  public static ServerAddress getInstance(String name)
  {
    // Names are stored upper-cased, so lookup ignores case: "test" finds TEST. A null name throws
    // NullPointerException on toUpperCase.
    Contract.verify(values.containsKey(name.toUpperCase()), "Ungueltiger Serveradresse angegeben!");
    return (ServerAddress)values.get(name.toUpperCase());
  }

  /**
   * Liefert den Namen des Servers
   * @return Namen des Servers
   */
  public String getName()
  {
    return name;
  }
  
  /**
   * Liefert alle supporteten Protokolle des Servers (HTTP oder HTTPS).
   * @return Alle supporteten Protokolle des Servers (HTTP oder HTTPS)
   * @see TransferProtocol
   */
  public TransferProtocol[] getSupportedProtocols()
  {
    // HashMap order is unspecified, so the order of the returned protocols is not stable.
    return (TransferProtocol[])protocols.keySet().toArray(new TransferProtocol[0]);
  }
  
  /**
   * Liefert Host und Portdaten des Servers
   * 
   * @param protocol Liefert Host und Portdaten des Servers zum uebergebenen Protokoll
   * 
   * @return Liefert Host und Portdaten des Servers
   * 
   * @throws UnsupportedProtocolException Bei nicht unterstuetztem Protokoll
   * 
   * @see TransferProtocol
   */
  public String getHost(TransferProtocol protocol) throws UnsupportedProtocolException
  {
    String result = null;
    ServerProtocolAddress address = getProtocolAddress(protocol);
    // An unregistered protocol is reported by exception; this method never returns null.
    if (address != null && address.getURI() !=  null)
    {
      result = address.getURI().getHost();
    }
    else
    {
      throw new UnsupportedProtocolException("Das Protokoll " + protocol + " wird von dem Server " 
        + this.toString() + " nicht unterstuetzt");
    }
    return result;
  }
  
  /**
   * Liefert die Serveradresse aus Protokoll, Host und Portdaten zum uebergebenen Protokoll
   * 
   * @param protocol Protokoll, welches unterstuetzt wird
   * 
   * @return anzusprechende Serveradresse (Protokoll+Host+Port)
   * 
   * @throws UnsupportedProtocolException Bei nicht unterstuetztem Protokoll
   */
  
  public URI getURI(TransferProtocol protocol) throws UnsupportedProtocolException
  {
    URI result = null; 
    ServerProtocolAddress address = getProtocolAddress(protocol);
    if (address != null && address.getURI() !=  null)
    {
      result = address.getURI();
    }
    else
    {
      throw new UnsupportedProtocolException("Das Protokoll " + protocol + " wird von dem Server " 
        + this.toString() + " nicht unterstuetzt");    }
    return result;
  }
  
  /**
   * Liefert die Serveradresse aus Protokoll, Host und Portdaten zum uebergebenen Protokoll
   * 
   * @param protocol Protokoll, welches unterstuetzt wird
   * 
   * @return anzusprechende Serveradresse (Protokoll+Host+Port)
   * 
   * @throws UnsupportedProtocolException Bei nicht unterstuetztem Protokoll
   */

  public URI getTransferURI(TransferProtocol protocol) throws UnsupportedProtocolException
  {
    // Returns the same URI as getURI; both read the single entry stored per protocol.
    URI result = null; 
    ServerProtocolAddress address = getProtocolAddress(protocol);
    if (address != null && address.getURI() !=  null)
    {
      result = address.getURI();
    }
    else
    {
      throw new UnsupportedProtocolException("Das Protokoll " + protocol + " wird von dem Server " 
        + this.toString() + " nicht unterstuetzt");    }
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // Produces "protocol:uri" pairs joined by ";". The result is an empty string when no protocol
    // is registered, and the pair order follows HashMap iteration.
    boolean first = true;
    String result = new String();
    
    Iterator it = protocols.entrySet().iterator();
    while(it.hasNext())
    {
      Map.Entry entry = (Map.Entry)it.next();
      URI uri = null;
      try
      {
        uri = getTransferURI((TransferProtocol)entry.getKey());
      }
      catch(UnsupportedProtocolException exc)
      {
        exc.printStackTrace();
      }
      assert(uri != null);
      
      if (first)
      {
        first = false;
      }
      else
      {
        result += ";";
      }
      
      result += entry.getKey().toString();
      result += ":";
      result += uri.toString();
    }
    
    return result;
     
  }

  protected void addProtocol(TransferProtocol protocol, URI uri)
  {
    // Adding a protocol twice is refused rather than replacing the existing URI.
    Contract.verify(protocols.get(protocol) == null, "Das Protokoll existiert bereits");
    protocols.put(protocol, new ServerProtocolAddress(uri));
  }
  
  protected ServerProtocolAddress getProtocolAddress(TransferProtocol protocol)
  {
    return (ServerProtocolAddress)protocols.get(protocol);
  }
  
  /**
   * The name is upper-cased before registration; a later instance with the same name replaces the
   * earlier one in the map.
   */
  private ServerAddress(String name)
  {
    this.name = name.toUpperCase();
    values.put(this.name, this);
  }

  private static String getTestHost()
  {
    String systemPropHost = System.getProperty(TEST_HOST_SYSTEM_PROP);
    String host;
    // A missing or empty property falls back to localhost.
    if ((systemPropHost == null) || (systemPropHost.length() <= 0))
    {
      host = "localhost";
    }
    else
    {
      host = systemPropHost;
    }
    return host;
  }

  
  /**
   * A missing or empty property gives 443. Any other value must parse as an int: a
   * NumberFormatException is not covered by the URISyntaxException handler in the static block and
   * aborts class initialization.
   */
  private static int getTestPort()
  {
    String systemPropPort = System.getProperty(TEST_PORT_SYSTEM_PROP);
    int port;
    if ((systemPropPort == null) || (systemPropPort.length() <= 0))
    {
      port = 443;
    }
    else
    {
      port = Integer.parseInt(systemPropPort);
    }
    return port;
  }

  /**
   * Inner class holding exactly one URI per registered protocol.
   */
  private class ServerProtocolAddress
  {
    private URI uri;
    
    public ServerProtocolAddress(URI uri)
    {
      this.uri = uri;
    }
    
    public URI getURI()
    {
      return uri;
    }
  }

}
