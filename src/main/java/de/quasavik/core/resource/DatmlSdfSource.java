/*
 * A resource whose bytes hold a survey description, which is parsed on first request and then
 * cached. The parsed result is kept only if its procedure code, prefixed with "1", equals this
 * resource's id, tying the bytes to the id they were stored under.
 */
package de.quasavik.core.resource;

import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.parser.SDFParser;

import java.io.IOException;
import java.io.Reader;

/**
 * Erweiterung der Resource-Klasse die über eine geparste Erhebungsbeschreibung (SDF) verfügt.
 * 
 *
 */
public class DatmlSdfSource extends Resource implements SurveyResource {
    
    /**
     * Stays null until a parse succeeds; a failed parse leaves it null, so the next call parses
     * again.
     */
    private MetaErhebungsbeschreibung erhebungsbeschreibung;

    public DatmlSdfSource(String resourceId, byte[] resourceData) {
        super(resourceId, resourceData);
    }
    
    /* (non-Javadoc)
     * @see de.quasavik.core.resource.SurveyResource#getErhebungsbeschreibung()
     */
    public MetaErhebungsbeschreibung getErhebungsbeschreibung() throws ResourceException {
        if (erhebungsbeschreibung == null) {
            Reader reader = null;
            try {
                reader = getReader();
                SDFParser parser = new SDFParser();
                parser.setCheckNamespace(false);
                parser.setSDFGlobalNamespace(true);
                
                try {
                    MetaErhebungsbeschreibung tmpErhebungsbeschreibung = parser.parse(reader);
                	// For example, a procedure code of 123 must match the resource id 1123.
                	String erhebungsbeschreibungResourceId = "1" + tmpErhebungsbeschreibung.getProzedurCode();
                	String resourceResourceId = getResourceId();
                	if (erhebungsbeschreibungResourceId == null || !erhebungsbeschreibungResourceId.equals(resourceResourceId)) {
                		throw new ResourceException("Inkonsistente Ressource! Die RessourceID '" + erhebungsbeschreibungResourceId + "' der Erhebungsbeschreibung passt nicht zur RessourceID '" + resourceResourceId + "' der Ressource.");
                	}
                	this.erhebungsbeschreibung = tmpErhebungsbeschreibung;
                }
                catch (Exception e) {
                    // Parse errors and a failed id check both leave this method as a
                    // ResourceException.
                    throw new ResourceException(e);
                }
                
                // The reader is closed and nulled on the normal path, so the finally block only
                // closes it after an exception.
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch(Throwable t) {
                        // nop
                    }
                }
            }
        }
        return erhebungsbeschreibung;
    }

    protected String getEncoding() {
        return "ISO-8859-1";
    }
}
