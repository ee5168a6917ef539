// Stand-in for the template text output of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Anweisung: schreibt ihren Text unveraendert.
 */
public class MetaSDFTemplateAusgabe extends AbstractMetaElement {

    public String getText() {
        return text("text");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFTemplateAusgabe(this);
    }
}
