// Stand-in for the classification value of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Eine Auspraegung (erlaubter Wert) einer Auspraegungsgruppe: XML {@code <auspraegung wert=".."
 * bezeichnung=".."/>}.
 */
public class MetaAuspraegung extends AbstractMetaElement {

    /** Der Wert (Code) der Auspraegung. */
    public String getWert() {
        return text("wert");
    }

    /** Die Klartextbezeichnung. */
    public String getBezeichnung() {
        return text("bezeichnung");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitAuspraegung(this);
    }
}
