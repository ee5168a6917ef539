package de.quasavik.core.resource;

/**
 * Eine interne Schnittstelle.
 *
 */
public interface SurveyDbResource {

    /**
     * Liefert die ID der Ressource.
     *
     * @return String mit einem Schlüssel
     */
    String getResourceId();
}
