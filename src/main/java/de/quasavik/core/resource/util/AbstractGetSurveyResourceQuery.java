package de.quasavik.core.resource.util;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.resource.DatmlSdfSource;
import de.quasavik.core.resource.Resource;
import de.quasavik.core.resource.ResourceType;
import de.quasavik.core.resource.SDFMetaResource;

import java.util.regex.Pattern;

/**
 * Suche nach einer Ressource eines bestimmten Ressource-Typs 
 * (z. B. ausführbare Erhebungsbeschreibung, Erhebungsbeschreibung, ...).
 */
public abstract class AbstractGetSurveyResourceQuery 
    extends GetResourceQuery
{
    /**
     * Muster des Ressource-Typs (z. B. Erhebungsbeschreibung oder ausführbare Erhebungsbeschreibung).
     */
    protected Pattern resourceTypePattern = null;
    
    
	
    /**
     * Erzeugt eine Suche zum Typ der Ressource.
     * 
     * @param type Typ der Ressource
     */
    public AbstractGetSurveyResourceQuery(ResourceType type)
    {
        super(type);
        // Only TYPE_DATML_SDF has a pattern, so constructing this query with any other type fails
        // right here in the constructor.
        resourceTypePattern = getTypePattern(type);
    }
    
    
    
    /**
     * Erzeugt ein Ressource-Objekt.
     * 
     * @param resourceId Id der Ressource.
     * @param resourceData Inhalt der Ressource.
     * @return Ressource.
     */
    public Resource createResource(String resourceId, byte[] resourceData)
    {
        Resource resource = null;
        ResourceType type = getResourceType();
        // Only these two types produce a resource; any other type throws IllegalStateException
        // instead of returning null.
        if (ResourceType.TYPE_DATML_SDF.equals(type))
        {
            resource = new DatmlSdfSource(resourceId, resourceData);
        }
        else if (ResourceType.TYPE_SDFMETA.equals(type))
        {
            resource = new SDFMetaResource(resourceId, resourceData);
        }
        else
        {
            throw new IllegalStateException("Unbekannter Ressourcetyp '" + type + "'.");
        }
        return resource;
    }
    
    
    /**
     * Liefert Muster des Ressource-Typs (z. B. Erhebungsbeschreibung oder ausführbare Erhebungsbeschreibung).
     * @param type Ressourcentyp.
     * @return Muster des Ressource-Typs
     */
    private static Pattern getTypePattern(ResourceType type)
    {
        Pattern pattern = null;
        if (ResourceType.TYPE_DATML_SDF.equals(type))
        {
            pattern = SDFResourceConstants.SDF_RESOURCE_TYPE_PATTERN;
        }
        // The pattern stays null for every type other than TYPE_DATML_SDF, and this check rejects
        // that.
        Contract.verify(pattern != null, "Unbekannter ResourceTyp");
        return pattern;
    }

}
