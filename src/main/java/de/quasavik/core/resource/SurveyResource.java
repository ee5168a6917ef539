package de.quasavik.core.resource;

import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;

/**
 * Schnittstelle einer Server-Ressource  
 */
public interface SurveyResource extends SurveyDbResource 
{
    /**
     * Liefert die Erhebungsbeschreibung zur Ressource.
     * 
     * @return Erhebungsbeschreibung zur Ressource
     * @throws ResourceException wenn Erhebungsbeschreibung nicht geladen werden konnte.
     */
    public MetaErhebungsbeschreibung getErhebungsbeschreibung()
        throws ResourceException;
}
