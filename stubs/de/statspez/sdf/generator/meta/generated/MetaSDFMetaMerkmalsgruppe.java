// Stand-in for the SDF-Meta feature group of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Merkmalsgruppe einer SDF-Metabeschreibung (tritt hoechstens einmal auf).
 */
public class MetaSDFMetaMerkmalsgruppe extends MetaStatspezObjekt {

    private final List feldReferenzen = new ArrayList();

    public void addSDFMetaFeldReferenz(MetaSDFMetaFeldReferenz feldReferenz) {
        feldReferenzen.add(feldReferenz);
    }

    public Iterator getSDFMetaFeldReferenzen() {
        return feldReferenzen.iterator();
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFMetaMerkmalsgruppe(this);
    }
}
