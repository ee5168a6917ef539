// Stand-in for the template parameter of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Parameter eines Template-Programms mit optionalem Vorgabewert.
 */
public class MetaSDFTemplateParameter extends AbstractMetaElement {

    public String getName() {
        return text("name");
    }

    public String getVorgabeWert() {
        return text("vorgabeWert");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFTemplateParameter(this);
    }
}
