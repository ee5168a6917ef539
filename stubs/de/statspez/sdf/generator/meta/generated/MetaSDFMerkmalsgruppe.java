// Stand-in for the SDF feature group of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Merkmalsgruppe mit ihren Feldreferenzen und Bedingungen. Index 2: laufende Nummer, 3: benannte
 * Indexvariable.
 */
public class MetaSDFMerkmalsgruppe extends MetaStatspezObjekt {

    private final List feldReferenzen = new ArrayList();
    private final List bedingungen = new ArrayList();

    public short getIndex() {
        return code("index");
    }

    public String getIndexVariable() {
        return text("indexVariable");
    }

    public void addSDFFeldReferenz(MetaSDFFeldReferenz feldReferenz) {
        feldReferenzen.add(feldReferenz);
    }

    public Iterator getSDFFeldReferenzen() {
        return feldReferenzen.iterator();
    }

    public void addSDFBedingung(MetaSDFBedingung bedingung) {
        bedingungen.add(bedingung);
    }

    public Iterator getSDFBedingungen() {
        return bedingungen.iterator();
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitSDFMerkmalsgruppe(this);
    }
}
