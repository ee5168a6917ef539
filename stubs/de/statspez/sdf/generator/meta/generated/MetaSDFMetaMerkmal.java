// Stand-in for the SDF-Meta feature of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Merkmal einer SDF-Metabeschreibung (Metadatum eines Dokuments oder einer Nachricht).
 */
public class MetaSDFMetaMerkmal extends MetaSDFMerkmal {

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFMetaMerkmal(this);
    }
}
