package de.quasavik.core.connect;

import java.util.EventObject;

/**
 * Zur Benachrichtigung ueber Statusereignisse.
 * 
 * @see ClientStatusListener
 */
public class ClientStatusEvent extends EventObject {

    /**
     * Verifikation der Vollstaendigkeit
     */
    public static final int STATE_VERIFY_COMPLETENESS = 1;
    /**
     * Aufbau der Netzwerkverbindung
     */
    public static final int STATE_ESTABLISH_CONNECTION = 2;
    /**
     * Daten werden verschickt bzw. empfangen
     */
    public static final int STATE_SEND = 3;
    /**
     * Schliessen der Netzwerkverbindung
     */
    public static final int STATE_CLOSING_CONNECTION = 4;

    
    /**
     * The type is expected to be one of the STATE_ constants, but any int is accepted.
     */
    private int type;
    private String desc;


    /**
     * Erzeugt ein Ereignis.
     * 
     * @param source
     *            Auslöser
     * @param type
     *            Statustyp (siehe STATE)
     * @param desc
     *            Beschreibung
     */
    public ClientStatusEvent(Object source, int type, String desc) {
	super(source);
	this.type = type;
	this.desc = desc;
    }

    /**
     * Liefert den Typ des Ereignisses.
     * 
     * @return Typ der Informationen
     */
    public int getType() {
	return type;
    }

    /**
     * Liefert eine Beschreibung des Ereignisses.
     * 
     * @return Beschreibung
     */
    public String getDescription() {
	return desc;
    }

    
    @Override
    public String toString() {
	// For example, type 1 with "Pruefe Request auf Vollstaendigkeit" gives "1: Pruefe Request auf
	// Vollstaendigkeit". A null description prints as "null".
	return "" + type + ": " + desc;
    }
}
