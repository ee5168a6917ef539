// Stand-in for the SDF-Meta field reference of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Verwendung eines SDF-Meta-Merkmals (Art 1) oder einer SDF-Meta-Merkmalsgruppe (Art 2); attributRequired 2 = Angabe erforderlich.
 */
public class MetaSDFMetaFeldReferenz extends AbstractMetaElement {

    private MetaStatspezObjekt klasse;
    private short art;

    public MetaStatspezObjekt getKlasse() {
        return klasse;
    }

    public void setKlasse(MetaStatspezObjekt klasse, short art) {
        this.klasse = klasse;
        this.art = art;
    }

    public short getArt() {
        return art;
    }

    public short getAttributRequired() {
        return code("attributRequired");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFMetaFeldReferenz(this);
    }
}
