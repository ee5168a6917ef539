// Stand-in for the template argument of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Argument einer Ausfuehrung: setzt einen Parameter des Programms auf einen festen Wert oder auf den Wert einer Referenz (Merkmalsname oder Spezialreferenz #name, #value, #index, #sdf, #sdfmeta, #encoding, #uuid, #datetime(muster)); escapingTyp 2 schaltet das Escaping ab.
 */
public class MetaSDFTemplateArgument extends AbstractMetaElement {

    public String getName() {
        return text("name");
    }

    public String getWert() {
        return text("wert");
    }

    public String getReferenz() {
        return text("referenz");
    }

    public short getEscapingTyp() {
        return code("escapingTyp");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFTemplateArgument(this);
    }
}
