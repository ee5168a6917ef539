package de.quasavik.core.resource;

import java.util.Date;
import java.util.List;

/**
 *
 * Eine Schnittstelle zur Verwaltung von Ressourcen, welche eine DB-Kennung und einen interen Byte-Array besitzen.
 *
 *
 */
public interface ResourceStorage {

    /**
     * Sichert die übergebenen Ressource und ihre Kennung.
     *
     * @param resourceId Die Ressource-ID
     * @param resourceData Die Daten der Ressource
     * @throws ResourceStorageException falls die Ressource nicht zugefügt werden konnte.
     */
    void saveResource(String resourceId, byte[] resourceData) throws ResourceStorageException;

    /**
     * Fragt die vorhandene Ressource über eine bestimmte ID aus der dazu vorgesehenen Datenbank ab.
     *
     * @param resourceId Die ID der gesicherten Ressource
     * @return Byte[] mit der geforderten ID
     * @throws ResourceStorageException Die Ressource konnte nicht gefunden werden.
     */
    byte[] getResource(String resourceId) throws ResourceStorageException;

    /**
     * Liefert eine Liste aller im System verfügbaren Ressourcen, welche abgefragt werden können.
     *
     * @return Die Liste der Ressource-IDs, welche existieren
     * @throws ResourceStorageException Die Ressourcen konnten nicht aufgelistet werden.
     */
    List getResourceIds() throws ResourceStorageException;

    /**
     * Liefert das Datum der letzten Aktualitätsprüfung.
     *
     * @param resourceId Die ID
     * @return Datum der Aktualitätsprüfung
     * @throws ResourceStorageException Es wurde keine entsprechende Ressource gefunden
     */
    Date getLastUpdateCheck(String resourceId) throws ResourceStorageException;

    /**
     * Setzt das Datum der letzten Aktualitätsprüfung.
     *
     * @param resourceId Die ID
     * @param lastUpdateCheck Das Datum der Aktualitätsprüfung
     * @throws ResourceStorageException
     */
    void setLastUpdateCheck(String resourceId, Date lastUpdateCheck) throws ResourceStorageException;
}
