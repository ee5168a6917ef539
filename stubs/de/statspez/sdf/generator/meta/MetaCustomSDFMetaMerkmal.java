// Stand-in for the parsed SDF-Meta feature of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.statspez.pleditor.generator.meta.MetaProgram;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmal;

/**
 * SDF-Meta-Merkmal mit dem uebersetzten Programm seines Wertebereichs (kein MetaCustomSDFMerkmal).
 */
public class MetaCustomSDFMetaMerkmal extends MetaSDFMetaMerkmal {

    private MetaProgram specification;

    /** Das Pruefprogramm des Wertebereichs; null ohne (uebersetzbaren) Wertebereich. */
    public MetaProgram getSpecification() {
        return specification;
    }

    public void setSpecification(MetaProgram specification) {
        this.specification = specification;
    }
}
