package de.quasavik.core.resource.util;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.Resource;
import de.quasavik.core.resource.ResourceType;

import java.util.List;

/**
 * Suchkriterium einer Ressource auf dem Server. 
 * <p>
 * Wo und wie gesucht wird, wird vom Ressource-Typ der Ressource bestimmt.
 */
public abstract class GetResourceQuery
{
    /**
     * Typ der Ressource.
     */
    protected ResourceType type = null;
    
    
    /**
     * Erzeugt eine Suche zum Typ der Ressource. 
     * 
     * @param type Typ der Ressource
     */
    protected GetResourceQuery(ResourceType type)
    {
        // The type is stored unchecked and may be null. Subclasses decide by it what to create,
        // and AbstractGetSurveyResourceQuery rejects types it does not know, both in its
        // constructor and in createResource.
        this.type = type;
    }
    
    
    
    /**
     * Liefert den Ressource-Typ.
     * 
     * @return Ressource-Typ.
     */
    public ResourceType getResourceType()
    {
        // AbstractGetSurveyResourceQuery.createResource reads the type through this getter to
        // choose between DatmlSdfSource and SDFMetaResource, so overriding it changes which
        // resource class is created.
        return type;
    }
    
    
    
    /**
     * Erzeugt das Objekt, dessen {@code equals(Object)} und 
     * {@code hashCode()}-Nachricht verwendet wird, um die folgenden Suchversuche einzuschränken.
     * 
     * @return Schlüssel 
     */
    public abstract Object getQueryKey();
    
    
    
    /**
     * Suchalgorithmus, der aus der Ressource-Id-Liste die Ressource-Id auswählt, 
     * die weiterverwendet werden soll. 
     * 
     * @param resourceIds Liste aller Ressource-Ids des Ressource-Typs im Lokalen.
     * @return Die im lokalen Ressource-Speicher verwendete Ressource-Id, die dann ggf. 
     * vom Server gesucht wird.
     * @throws NoResourceFoundException wenn keine Ressource-Id ausgewählt 
     * wurde.
     */
    public abstract String getResourceId(List resourceIds)
        throws NoResourceFoundException;
    
    
    
    /**
     * Besorgt die Ressource von dem Server.
     * 
     * @param client Client
     * @param resourceClientIdFormat Format der Ressource-Id gemäß der Resourcenkonfiguration.
     * @return Informationen über die Ressourcendatei
     * @throws TransferProtocolException bei Fehlern der Übertragung.
     */
    public abstract ResourceResponse downloadRessource(Client client, String resourceClientIdFormat)
        throws TransferProtocolException;
    
    
    
    /**
     * Erzeugt ein Ressource-Objekt.
     * 
     * @param resourceId Id der Ressource.
     * @param resourceData Inhalt der Ressource.
     * @return Ressource.
     */
    public abstract Resource createResource(String resourceId, byte[] resourceData);
}
