// Stand-in for the feature base of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Merkmal (Basis der SDF-Merkmale).
 */
public class MetaMerkmal extends MetaStatspezObjekt {

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitMerkmal(this);
    }
}
