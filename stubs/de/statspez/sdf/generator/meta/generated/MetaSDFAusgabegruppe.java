// Stand-in for the SDF output group of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ausgabegruppe: Satzart (attributDaten 1) oder Gruppe der Hilfsmerkmale (attributDaten 2).
 */
public class MetaSDFAusgabegruppe extends AbstractMetaElement {

    private final List feldReferenzen = new ArrayList();
    private final List bedingungen = new ArrayList();

    public String getName() {
        return text("name");
    }

    public short getAttributDaten() {
        return code("attributDaten");
    }

    public String getMinimaleAnzahl() {
        return text("minimaleAnzahl");
    }

    public String getMaximaleAnzahl() {
        return text("maximaleAnzahl");
    }

    /** Beschreibender Text der Bedingung der Satzart, oder null. */
    public String getBedingung() {
        return text("bedingung");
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
        ((SDFElementVisitor) visitor).visitSDFAusgabegruppe(this);
    }
}
