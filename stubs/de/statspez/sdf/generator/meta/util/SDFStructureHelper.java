// Stand-in for the SDF structure helper of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta.util;

import de.statspez.sdf.generator.meta.MetaCustomSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabesatz;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;

import java.util.Iterator;
import java.util.Map;

/**
 * Suchfunktionen in einer Erhebungsbeschreibung. Datengruppen (Satzarten) sind die
 * Ausgabegruppen mit attributDaten 1, Hilfsmerkmale stehen in Ausgabegruppen mit attributDaten 2.
 */
public final class SDFStructureHelper {

    private SDFStructureHelper() {
    }

    /** Die erste Datengruppe (sie traegt auch die Selektoren), oder null. */
    public static MetaSDFAusgabegruppe getDeafaultDataGroup(MetaSDFAusgabesatz ausgabesatz) {
        for (Iterator it = ausgabesatz.getAusgabegruppen(); it.hasNext();) {
            MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe) it.next();
            if (ausgabegruppe.getAttributDaten() == 1) {
                return ausgabegruppe;
            }
        }
        return null;
    }

    /** true, wenn es mehr als eine Datengruppe gibt. */
    public static boolean hasManyDataGroups(MetaSDFAusgabesatz ausgabesatz) {
        int count = 0;
        for (Iterator it = ausgabesatz.getAusgabegruppen(); it.hasNext();) {
            if (((MetaSDFAusgabegruppe) it.next()).getAttributDaten() == 1) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * Die erste Datengruppe, deren Selektoren mit ihren Vorgabewerten zu den gegebenen Werten
     * (Merkmalsname -> Wert) passen, oder null.
     */
    public static MetaSDFAusgabegruppe findDataGroup(MetaErhebungsbeschreibung erhebungsbeschreibung, Map selectorValues) {
        for (Iterator it = erhebungsbeschreibung.getAusgabesatz().getAusgabegruppen(); it.hasNext();) {
            MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe) it.next();
            if (ausgabegruppe.getAttributDaten() != 1) {
                continue;
            }
            boolean matches = true;
            for (Iterator refs = ausgabegruppe.getSDFFeldReferenzen(); refs.hasNext() && matches;) {
                MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) refs.next();
                if (reference.isIstSelektor()) {
                    Object value = selectorValues.get(reference.getKlasse().getName());
                    matches = reference.getVorgabeWert() == null
                        ? value == null : reference.getVorgabeWert().equals(value);
                }
            }
            if (matches) {
                return ausgabegruppe;
            }
        }
        return null;
    }

    /** Die Referenz des Hilfsmerkmals mit diesem Namen, oder null. */
    public static MetaCustomSDFFeldReferenz findHelpFeature(MetaErhebungsbeschreibung erhebungsbeschreibung, String name) {
        for (Iterator it = erhebungsbeschreibung.getAusgabesatz().getAusgabegruppen(); it.hasNext();) {
            MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe) it.next();
            if (ausgabegruppe.getAttributDaten() == 2) {
                MetaCustomSDFFeldReferenz reference = findFeature(ausgabegruppe, name);
                if (reference != null) {
                    return reference;
                }
            }
        }
        return null;
    }

    /** Die direkte Referenz der Ausgabegruppe auf das Merkmal dieses Namens, oder null. */
    public static MetaCustomSDFFeldReferenz findFeature(MetaSDFAusgabegruppe ausgabegruppe, String name) {
        for (Iterator refs = ausgabegruppe.getSDFFeldReferenzen(); refs.hasNext();) {
            MetaCustomSDFFeldReferenz reference = (MetaCustomSDFFeldReferenz) refs.next();
            if (reference.getArt() == 1 && reference.getKlasse().getName().equals(name)) {
                return reference;
            }
        }
        return null;
    }
}
