// Stand-in for the SDF condition of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Bedingung einer Ausgabe- oder Merkmalsgruppe fuer ein Bezugsfeld. Bedingungstyp 2: das Feld
 * wird nur belegt, wenn die Bedingung erfuellt ist; 3: das Feld darf leer bleiben; sonst: ist die
 * Bedingung erfuellt, muss das Feld belegt sein.
 */
public class MetaSDFBedingung extends AbstractMetaElement {

    /** Name des Bezugsfelds, relativ zur Gruppe, die die Bedingung traegt. */
    public String getBezugsfeld() {
        return text("bezugsfeld");
    }

    public short getBedingungsTyp() {
        return code("typ");
    }

    /** Der Text der Bedingung. */
    public String getBedingung() {
        return text("bedingung");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitSDFBedingung(this);
    }
}
