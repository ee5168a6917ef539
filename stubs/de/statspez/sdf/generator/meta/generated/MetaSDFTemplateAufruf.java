// Stand-in for the template call of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Anweisung: ruft ein Template auf, direkt oder fuer Strukturen (iterierend ueber Nachrichten, Saetze, SDF-Merkmale und -Merkmalsgruppen, oder fuer Hilfsmerkmale und SDF-Meta-Merkmalsgruppen); Vorbedingung 2: nur, wenn Daten vorhanden sind.
 */
public class MetaSDFTemplateAufruf extends AbstractMetaElement {

    public boolean isIteration() {
        return flag("iteration");
    }

    public short getVorbedingung() {
        return code("vorbedingung");
    }

    /** Die Strukturen des Aufrufs oder null. */
    public String[] getTemplateStrukturen() {
        String strukturen = text("strukturen");
        return (strukturen == null || strukturen.trim().length() == 0) ? null : strukturen.trim().split("\\s+");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFTemplateAufruf(this);
    }
}
