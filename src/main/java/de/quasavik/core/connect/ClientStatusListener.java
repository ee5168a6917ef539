package de.quasavik.core.connect;

import java.util.EventListener;

/**
 * Basisschnittstelle fuer Beobachter von ClientStatusEvents.
 * 
 * Implementierende Klassen sollten relativ "schnell" sein. Der Client wartet
 * evtl. sonst auf die Rueckkehr aus den Listenern. Besonders aufwändige
 * Arbeiten sollten daher asynchron in einem zusaetzlichen Ausführungsfaden
 * bewerkstelligt. 
 * 
 *  @see ClientStatusEvent
 */
public interface ClientStatusListener extends EventListener {
    
    /**
     * Benachrichtigt den Listener ueber eine Zustandsaenderung.
     */
    void statusChanged(ClientStatusEvent state);
    
}
