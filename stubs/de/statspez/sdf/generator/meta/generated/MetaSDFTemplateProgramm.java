// Stand-in for the template program of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Benanntes Template-Programm.
 */
public class MetaSDFTemplateProgramm extends AbstractMetaElement {

    public String getName() {
        return text("name");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFTemplateProgramm(this);
    }
}
