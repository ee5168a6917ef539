// Stand-in for the SDF utility functions of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.util;

import de.statspez.sdf.generator.meta.generated.MetaAuspraegung;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;

import java.util.Iterator;

/**
 * Umrechnungen und Klartexte zu Elementen einer Erhebungsbeschreibung.
 */
public final class SDFUtil {

    private static final String UNBOUNDED = "unbounded";

    private SDFUtil() {
    }

    /** Die Mindestanzahl; -1, wenn sie nicht angegeben ist. */
    public static int getMinOccurs(String minimaleAnzahl) {
        return isBlank(minimaleAnzahl) ? -1 : Integer.parseInt(minimaleAnzahl.trim());
    }

    /** Die Hoechstanzahl; -1, wenn sie nicht angegeben oder "unbounded" ist. */
    public static int getMaxOccurs(String maximaleAnzahl) {
        if (isBlank(maximaleAnzahl) || UNBOUNDED.equals(maximaleAnzahl.trim())) {
            return -1;
        }
        return Integer.parseInt(maximaleAnzahl.trim());
    }

    public static String getMaxOccursAsText(String maximaleAnzahl) {
        int maxOccurs = getMaxOccurs(maximaleAnzahl);
        return maxOccurs == -1 ? "unbegrenzt" : String.valueOf(maxOccurs);
    }

    /** Der Name des Bezugsfelds einer Bedingung ohne Leerraum und Indexangaben ("G[i].x" -> "G.x"). */
    public static String getReferenceField(String bezugsfeld) {
        return bezugsfeld == null ? null : bezugsfeld.replaceAll("\\[[^\\]]*\\]", "").trim();
    }

    public static String getTypeAsText(short typ) {
        switch (typ) {
            case 1: return "Zeichenkette";
            case 2: return "Zeichenkette (numerisch)";
            case 3: return "Zeichenkette (alphanumerisch)";
            case 4: return "Kommazahl";
            case 5: return "Ganzzahl";
            case 6: return "Nicht negative Ganzzahl";
            case 7: return "Positive Ganzzahl";
            case 8: return "Datum";
            default: return "Unbekannt (" + typ + ")";
        }
    }

    /** Laenge bzw. Maske des Merkmals als Text, oder null. */
    public static String getFormatAsText(MetaSDFMerkmal merkmal) {
        if (!isBlank(merkmal.getMaske())) {
            return "Maske " + merkmal.getMaske();
        }
        if (merkmal.getLaenge() <= 0) {
            return null;
        }
        if (merkmal.getMinimaleLaenge() > 0 && merkmal.getMinimaleLaenge() != merkmal.getLaenge()) {
            return "Länge " + merkmal.getMinimaleLaenge() + " bis " + merkmal.getLaenge();
        }
        return "Länge " + merkmal.getLaenge();
    }

    /** Die Auspraegungen ("Wert = Bezeichnung, ...") oder der Wertebereich als Text, oder null. */
    public static String getValueSpaceAsText(MetaSDFMerkmal merkmal) {
        if (merkmal.getKlasseWertebereich() != null) {
            StringBuffer buffer = new StringBuffer();
            for (Iterator it = merkmal.getKlasseWertebereich().getAuspraegungen(); it.hasNext();) {
                MetaAuspraegung auspraegung = (MetaAuspraegung) it.next();
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(auspraegung.getWert());
                if (!isBlank(auspraegung.getBezeichnung())) {
                    buffer.append(" = ").append(auspraegung.getBezeichnung());
                }
            }
            return buffer.toString();
        }
        return isBlank(merkmal.getWertebereich()) ? null : merkmal.getWertebereich().trim();
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
