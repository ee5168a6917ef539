/*
 * A resource whose bytes hold an SDF meta description, parsed with namespace checks off on first
 * request and then cached. The description is accepted only if its procedure code equals the
 * resource id exactly, while survey resources add a "1" prefix.
 */
package de.quasavik.core.resource;

import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;
import de.statspez.sdf.generator.parser.SDFMetaParser;

import java.io.IOException;
import java.io.Reader;

/**
 * Klasse zum verwalten von Meta-Ressourcen. Innerhalb des Programms gilt eine SDF-Meta-Ressource als 'Konstitution'.
 *  
 */
public class SDFMetaResource extends Resource {

    /**
     * Null until a parse succeeds; failures leave it null, so each later call retries.
     */
    private MetaSDFMetabeschreibung sdfMetaBeschreibung;

	public SDFMetaResource(String resourceId, byte[] resourceData) {
		super(resourceId, resourceData);
	}
    
    /**
     * Liefert die im InputStream befindliche SDFMeta-Beschreibung zurück.
     * 
     * @return Den Wurzelknoten des Beschreibungsbaums.
     */
    public MetaSDFMetabeschreibung getSdfMetaBeschreibung() throws ResourceException {
        if (this.sdfMetaBeschreibung == null) {
            Reader reader = null;
            try {
                reader = getReader();
                SDFMetaParser sdfParser = new SDFMetaParser();
                sdfParser.setCheckNamespace(false);
                sdfParser.setSDFGlobalNamespace(true);
                
                try {
                    MetaSDFMetabeschreibung tmpBeschreibung = sdfParser.parse(reader);
                	String metaBeschreibungResourceId = tmpBeschreibung.getProzedurCode();
                	String resourceResourceId = getResourceId();
                	// A null procedure code counts as a mismatch; for example, code ABC matches
                	// only resource id ABC.
                	if (metaBeschreibungResourceId == null || !metaBeschreibungResourceId.equals(resourceResourceId)) {
                		throw new ResourceException("Inkonsistente Ressource! Die RessourceID '" + metaBeschreibungResourceId + "' der Metadatenbeschreibung passt nicht zur RessourceID '" + resourceResourceId + "' der Ressource.");
                	}
                    this.sdfMetaBeschreibung = tmpBeschreibung;
                }
                catch (Exception e) {
                    // This also wraps the mismatch exception thrown just above, so callers see a
                    // ResourceException either way.
                    throw new ResourceException(e);
                }
                
                // Closes the reader on the normal path; nulling it keeps the finally block from
                // closing it twice, and a close error is only printed.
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
        return this.sdfMetaBeschreibung;
    }

    /**
     * Bytes are decoded as ISO-8859-1 regardless of the platform default.
     */
    protected String getEncoding() {
        return "ISO-8859-1";
    }

}
