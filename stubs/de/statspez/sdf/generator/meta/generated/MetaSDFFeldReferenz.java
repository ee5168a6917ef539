// Stand-in for the SDF field reference of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Verwendung eines Merkmals (Art 1) oder einer Merkmalsgruppe (Art 2) in einer Ausgabe- oder
 * Merkmalsgruppe, mit Haeufigkeit, Selektor-Kennung, Vorgabewert und Pflichtangabe
 * (attributRequired 3 = darf leer bleiben).
 */
public class MetaSDFFeldReferenz extends AbstractMetaElement {

    private MetaStatspezObjekt klasse;
    private short art;

    public MetaStatspezObjekt getKlasse() {
        return klasse;
    }

    public void setKlasse(MetaStatspezObjekt klasse, short art) {
        this.klasse = klasse;
        this.art = art;
    }

    public short getArt() {
        return art;
    }

    public boolean isIstSelektor() {
        return flag("istSelektor");
    }

    public String getVorgabeWert() {
        return text("vorgabeWert");
    }

    /** Mindestanzahl als Text (siehe SDFUtil.getMinOccurs). */
    public String getMinimaleAnzahl() {
        return text("minimaleAnzahl");
    }

    /** Hoechstanzahl als Text, "unbounded" fuer unbegrenzt (siehe SDFUtil.getMaxOccurs). */
    public String getMaximaleAnzahl() {
        return text("maximaleAnzahl");
    }

    public short getAttributRequired() {
        return code("attributRequired");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitSDFFeldReferenz(this);
    }
}
