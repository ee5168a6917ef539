// Stand-in for the SDF feature of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Merkmal einer Erhebungsbeschreibung mit Typ (1-3 Zeichenkette, 4 Kommazahl, 5 Ganzzahl,
 * 6 nicht negative Ganzzahl, 7 positive Ganzzahl, 8 Datum), Laenge, Maske und Wertebereich.
 */
public class MetaSDFMerkmal extends MetaMerkmal {

    private MetaAuspraegungsgruppe klasseWertebereich;

    public short getTyp() {
        return code("typ");
    }

    public long getLaenge() {
        return number("laenge");
    }

    public long getMinimaleLaenge() {
        return number("minimaleLaenge");
    }

    public String getMaske() {
        return text("maske");
    }

    /** Art des Wertebereichs: 2 Muster, 3 oder 4 Kategorie (Klassifikation), sonst Wertebereich. */
    public short getWertTyp() {
        return code("wertTyp");
    }

    /** Der Text des Wertebereichs (das Pruefprogramm). */
    public String getWertebereich() {
        return text("wertebereich");
    }

    /** Die Klassifikation des Wertebereichs oder null. */
    public MetaAuspraegungsgruppe getKlasseWertebereich() {
        return klasseWertebereich;
    }

    public void setKlasseWertebereich(MetaAuspraegungsgruppe klasseWertebereich) {
        this.klasseWertebereich = klasseWertebereich;
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitSDFMerkmal(this);
    }
}
