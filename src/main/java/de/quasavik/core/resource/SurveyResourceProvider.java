package de.quasavik.core.resource;

/**
 * Schnittstelle zum Auffinden einer Ressource anhand deren Ressource-Typ, DatML/RAW- und Ressource-Version.
 */
public interface SurveyResourceProvider 
{
    /**
     * Liefert die Ressource zum Ressourcetyp, DatML/RAW-Version und 
     * Ressource-Version oder erzeugt einen {@link de.quasavik.core.resource.NoResourceFoundException}. 
     * 
     * @param typeId Resourcetyp
     * @param datMlRawVersion DatML/RAW-Version
     * @param version Version
     * @return Ressourcen
     * @throws NoResourceFoundException wenn keine passende Ressource zu diesen Angaben gefunden wurde.
     */
    public SurveyResource getSurveyResource(String typeId, String datMlRawVersion, String version)
        throws NoResourceFoundException;
}
