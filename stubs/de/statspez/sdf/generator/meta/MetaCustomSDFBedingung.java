// Stand-in for the parsed SDF condition of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.statspez.pleditor.generator.meta.MetaProgram;
import de.statspez.sdf.generator.meta.generated.MetaSDFBedingung;

/**
 * Bedingung mit ihrem uebersetzten Programm.
 */
public class MetaCustomSDFBedingung extends MetaSDFBedingung {

    private MetaProgram specification;

    /** Das uebersetzte Bedingungsprogramm; null, wenn der Text sich nicht uebersetzen liess. */
    public MetaProgram getSpecification() {
        return specification;
    }

    public void setSpecification(MetaProgram specification) {
        this.specification = specification;
    }
}
