// Stand-in for the survey description of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Wurzel einer Erhebungsbeschreibung (SDF).
 */
public class MetaErhebungsbeschreibung extends AbstractMetaElement {

    private final MetaSDFAusgabesatz ausgabesatz = new MetaSDFAusgabesatz();

    public String getName() {
        return text("name");
    }

    public String getAnzeigeName() {
        return text("anzeigeName");
    }

    public String getBeschreibung() {
        return text("beschreibung");
    }

    /** Die Ressource-Id ohne die fuehrende "1". */
    public String getProzedurCode() {
        return text("prozedurCode");
    }

    public MetaSDFAusgabesatz getAusgabesatz() {
        return ausgabesatz;
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitErhebungsbeschreibung(this);
    }
}
