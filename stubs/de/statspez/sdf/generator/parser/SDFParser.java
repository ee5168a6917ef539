// Stand-in for the SDF parser of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.parser;

import de.statspez.sdf.generator.meta.MetaCustomSDFBedingung;
import de.statspez.sdf.generator.meta.MetaCustomSDFFeldReferenz;
import de.statspez.sdf.generator.meta.MetaCustomSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Liest eine Erhebungsbeschreibung (SDF) in dieser XML-Form (Attribute in eckigen Klammern sind
 * optional; Zahlen fehlen = 0, Schalter fehlen = false):
 *
 * <pre>
 * &lt;erhebungsbeschreibung beschreibung prozedurCode&gt;
 *   &lt;survey&gt;&lt;surveyName&gt;Name&lt;/surveyName&gt;&lt;surveyLabel&gt;Anzeigename&lt;/surveyLabel&gt;&lt;/survey&gt;
 *   &lt;auspraegungsgruppe name [beschreibung]&gt;           Klassifikation, beliebig oft
 *     &lt;auspraegung wert [bezeichnung]/&gt; ...
 *   &lt;/auspraegungsgruppe&gt;
 *   &lt;ausgabegruppe name attributDaten [minimaleAnzahl] [maximaleAnzahl] [bedingung]&gt;
 *     Inhalt einer Gruppe (siehe unten)                  attributDaten 1 = Satzart, 2 = Hilfsmerkmale
 *   &lt;/ausgabegruppe&gt; ...
 * &lt;/erhebungsbeschreibung&gt;
 *
 * Inhalt einer Gruppe, in beliebiger Folge:
 *   &lt;merkmal .../&gt;                                   Feldreferenz Art 1 mit ihrem Merkmal
 *   &lt;merkmalsgruppe ...&gt; Inhalt einer Gruppe &lt;/merkmalsgruppe&gt;   Feldreferenz Art 2
 *   &lt;bedingung bezugsfeld typ&gt;Bedingungsprogramm&lt;/bedingung&gt;
 *
 * Attribute der Feldreferenz (an merkmal und merkmalsgruppe):
 *   [istSelektor="true"] [vorgabeWert] [minimaleAnzahl] [maximaleAnzahl="n|unbounded"] [attributRequired]
 * Attribute des Merkmals:
 *   name [beschreibung] typ (1-3 Zeichenkette, 4 Kommazahl, 5 Ganzzahl, 6 nicht negativ, 7 positiv, 8 Datum)
 *   [laenge] [minimaleLaenge] [maske] [wertTyp] [klasseWertebereich="Name einer auspraegungsgruppe"]
 *   [wertebereich="Pruefprogramm"]
 * Attribute der Merkmalsgruppe: name [beschreibung] [index="2|3"] [indexVariable]
 * </pre>
 *
 * Die Texte von wertebereich und bedingung werden mit MetaProgram.compile uebersetzt
 * (getSpecification()); ein nicht uebersetzbarer Text ergibt kein Programm (null).
 */
public class SDFParser extends SDFParserSupport {

    public MetaErhebungsbeschreibung parse(Reader reader) throws IOException, SAXException {
        Element root = readRoot(reader, "erhebungsbeschreibung");
        MetaErhebungsbeschreibung beschreibung = new MetaErhebungsbeschreibung();
        copyAttributes(root, beschreibung);
        Map klassen = readKlassen(root);
        for (Object o : children(root)) {
            Element element = (Element) o;
            String name = name(element);
            if ("ausgabegruppe".equals(name)) {
                MetaSDFAusgabegruppe ausgabegruppe = new MetaSDFAusgabegruppe();
                copyAttributes(element, ausgabegruppe);
                readContent(element, ausgabegruppe, klassen);
                beschreibung.getAusgabesatz().addAusgabegruppe(ausgabegruppe);
            } else if ("survey".equals(name)) {
                for (Object c : children(element)) {
                    Element text = (Element) c;
                    String key = "surveyName".equals(name(text)) ? "name" : "surveyLabel".equals(name(text)) ? "anzeigeName" : null;
                    if (key == null) {
                        throw unexpected(text, element);
                    }
                    beschreibung.setAttribute(key, text.getTextContent().trim());
                }
            } else if (!"auspraegungsgruppe".equals(name)) {
                throw unexpected(element, root);
            }
        }
        return beschreibung;
    }

    /** Liest den Inhalt einer Ausgabegruppe oder Merkmalsgruppe in group. */
    private void readContent(Element parent, Object group, Map klassen) throws SAXException {
        for (Object o : children(parent)) {
            Element element = (Element) o;
            String name = name(element);
            if ("bedingung".equals(name)) {
                MetaCustomSDFBedingung bedingung = new MetaCustomSDFBedingung();
                copyAttributes(element, bedingung);
                bedingung.setAttribute("bedingung", element.getTextContent().trim());
                bedingung.setSpecification(compile(bedingung.getBedingung()));
                if (group instanceof MetaSDFAusgabegruppe) {
                    ((MetaSDFAusgabegruppe) group).addSDFBedingung(bedingung);
                } else {
                    ((MetaSDFMerkmalsgruppe) group).addSDFBedingung(bedingung);
                }
                continue;
            }
            MetaCustomSDFFeldReferenz referenz = new MetaCustomSDFFeldReferenz();
            copyAttributes(element, referenz);
            if ("merkmal".equals(name)) {
                MetaCustomSDFMerkmal merkmal = new MetaCustomSDFMerkmal();
                readMerkmal(element, merkmal, klassen);
                merkmal.setSpecification(compile(merkmal.getWertebereich()));
                referenz.setKlasse(merkmal, (short) 1);
            } else if ("merkmalsgruppe".equals(name)) {
                MetaSDFMerkmalsgruppe merkmalsgruppe = new MetaSDFMerkmalsgruppe();
                copyAttributes(element, merkmalsgruppe);
                readContent(element, merkmalsgruppe, klassen);
                referenz.setKlasse(merkmalsgruppe, (short) 2);
            } else {
                throw unexpected(element, parent);
            }
            if (group instanceof MetaSDFAusgabegruppe) {
                ((MetaSDFAusgabegruppe) group).addSDFFeldReferenz(referenz);
            } else {
                ((MetaSDFMerkmalsgruppe) group).addSDFFeldReferenz(referenz);
            }
        }
    }
}
