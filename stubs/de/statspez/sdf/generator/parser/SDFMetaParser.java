// Stand-in for the SDF-Meta parser of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.parser;

import de.statspez.sdf.generator.meta.MetaCustomSDFDokumenterzeuger;
import de.statspez.sdf.generator.meta.MetaCustomSDFMetaMerkmal;
import de.statspez.sdf.generator.meta.MetaCustomSDFTemplateAufruf;
import de.statspez.sdf.generator.meta.MetaCustomSDFTemplateAusfuehrung;
import de.statspez.sdf.generator.meta.MetaCustomSDFTemplateProgramm;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplate;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateArgument;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAusgabe;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateParameter;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Liest eine SDF-Metabeschreibung in dieser XML-Form (Merkmale, Merkmalsgruppen und
 * Auspraegungsgruppen wie in {@link SDFParser}; an Feldreferenzen zaehlt hier nur
 * attributRequired, 2 = Angabe erforderlich):
 *
 * <pre>
 * &lt;sdfMetabeschreibung prozedurCode&gt;
 *   &lt;auspraegungsgruppe ...&gt; ... &lt;/auspraegungsgruppe&gt;        beliebig oft
 *   &lt;dokumentAusgabegruppe name&gt; (merkmal | merkmalsgruppe)* &lt;/dokumentAusgabegruppe&gt;
 *   &lt;nachrichtAusgabegruppe name&gt; (merkmal | merkmalsgruppe)* &lt;/nachrichtAusgabegruppe&gt;
 *   &lt;programm name&gt;                                           Template-Programm, beliebig oft
 *     &lt;parameter name [vorgabeWert]/&gt; ...
 *     &lt;code&gt;Programmtext, z. B. print(wert);&lt;/code&gt;
 *   &lt;/programm&gt;
 *   &lt;dokumenterzeuger dokumentTyp dokumentVersion encoding methode startTemplate&gt;
 *     &lt;template name&gt; Anweisungen &lt;/template&gt; ...
 *   &lt;/dokumenterzeuger&gt; ...
 * &lt;/sdfMetabeschreibung&gt;
 *
 * Anweisungen eines Templates, in beliebiger Folge:
 *   &lt;ausgabe&gt;Text, der unveraendert geschrieben wird (auch als CDATA)&lt;/ausgabe&gt;
 *   &lt;ausfuehrung programm="Name"&gt; &lt;argument name [wert] [referenz] [escapingTyp]/&gt;* &lt;/ausfuehrung&gt;
 *   &lt;aufruf [template="Name"] [iteration="true"] [strukturen="s1 s2"] [vorbedingung]&gt;
 *     &lt;fuer struktur template/&gt;*                  Template fuer eine einzelne Struktur
 *   &lt;/aufruf&gt;
 * </pre>
 *
 * Templates eines Dokumenterzeugers rufen sich ueber ihren Namen auf, auch rekursiv. Die
 * Programmtexte und die wertebereich-Texte der Merkmale werden mit MetaProgram.compile
 * uebersetzt (getSpecification(); nicht uebersetzbar = null).
 */
public class SDFMetaParser extends SDFParserSupport {

    public MetaSDFMetabeschreibung parse(Reader reader) throws IOException, SAXException {
        Element root = readRoot(reader, "sdfMetabeschreibung");
        MetaSDFMetabeschreibung beschreibung = new MetaSDFMetabeschreibung();
        copyAttributes(root, beschreibung);
        Map klassen = readKlassen(root);
        Map programme = new HashMap();
        for (Object o : children(root)) {
            Element element = (Element) o;
            if ("programm".equals(name(element))) {
                MetaCustomSDFTemplateProgramm programm = readProgramm(element);
                programme.put(programm.getName(), programm);
            }
        }
        for (Object o : children(root)) {
            Element element = (Element) o;
            String name = name(element);
            if ("dokumentAusgabegruppe".equals(name)) {
                beschreibung.setDokumentAusgabegruppe(readAusgabegruppe(element, klassen));
            } else if ("nachrichtAusgabegruppe".equals(name)) {
                beschreibung.setNachrichtAusgabegruppe(readAusgabegruppe(element, klassen));
            } else if ("dokumenterzeuger".equals(name)) {
                beschreibung.addDokumenterzeuger(readDokumenterzeuger(element, programme));
            } else if (!"auspraegungsgruppe".equals(name) && !"programm".equals(name)) {
                throw unexpected(element, root);
            }
        }
        return beschreibung;
    }

    private MetaSDFMetaAusgabegruppe readAusgabegruppe(Element element, Map klassen) throws SAXException {
        MetaSDFMetaAusgabegruppe ausgabegruppe = new MetaSDFMetaAusgabegruppe();
        copyAttributes(element, ausgabegruppe);
        for (Object o : children(element)) {
            ausgabegruppe.addSDFMetaFeldReferenz(readReferenz((Element) o, element, klassen));
        }
        return ausgabegruppe;
    }

    private MetaSDFMetaFeldReferenz readReferenz(Element element, Element parent, Map klassen) throws SAXException {
        MetaSDFMetaFeldReferenz referenz = new MetaSDFMetaFeldReferenz();
        copyAttributes(element, referenz);
        String name = name(element);
        if ("merkmal".equals(name)) {
            MetaCustomSDFMetaMerkmal merkmal = new MetaCustomSDFMetaMerkmal();
            readMerkmal(element, merkmal, klassen);
            merkmal.setSpecification(compile(merkmal.getWertebereich()));
            referenz.setKlasse(merkmal, (short) 1);
        } else if ("merkmalsgruppe".equals(name)) {
            MetaSDFMetaMerkmalsgruppe merkmalsgruppe = new MetaSDFMetaMerkmalsgruppe();
            copyAttributes(element, merkmalsgruppe);
            for (Object o : children(element)) {
                merkmalsgruppe.addSDFMetaFeldReferenz(readReferenz((Element) o, element, klassen));
            }
            referenz.setKlasse(merkmalsgruppe, (short) 2);
        } else {
            throw unexpected(element, parent);
        }
        return referenz;
    }

    private MetaCustomSDFTemplateProgramm readProgramm(Element element) throws SAXException {
        MetaCustomSDFTemplateProgramm programm = new MetaCustomSDFTemplateProgramm();
        copyAttributes(element, programm);
        for (Object o : children(element)) {
            Element child = (Element) o;
            String name = name(child);
            if ("parameter".equals(name)) {
                MetaSDFTemplateParameter parameter = new MetaSDFTemplateParameter();
                copyAttributes(child, parameter);
                programm.addParameter(parameter);
            } else if ("code".equals(name)) {
                programm.setSpecification(compile(child.getTextContent()));
            } else {
                throw unexpected(child, element);
            }
        }
        return programm;
    }

    private MetaCustomSDFDokumenterzeuger readDokumenterzeuger(Element element, Map programme) throws SAXException {
        MetaCustomSDFDokumenterzeuger erzeuger = new MetaCustomSDFDokumenterzeuger();
        copyAttributes(element, erzeuger);
        // Erst alle Templates anlegen, damit Aufrufe jedes Template (auch rekursiv) finden.
        Map templates = new HashMap();
        for (Object o : children(element)) {
            Element child = (Element) o;
            if (!"template".equals(name(child))) {
                throw unexpected(child, element);
            }
            MetaSDFTemplate template = new MetaSDFTemplate();
            copyAttributes(child, template);
            templates.put(template.getName(), template);
        }
        for (Object o : children(element)) {
            Element child = (Element) o;
            readAnweisungen(child, (MetaSDFTemplate) templates.get(child.getAttribute("name")), templates, programme);
        }
        erzeuger.setStartTemplate(template(templates, element.getAttribute("startTemplate")));
        return erzeuger;
    }

    private void readAnweisungen(Element element, MetaSDFTemplate template, Map templates, Map programme) throws SAXException {
        for (Object o : children(element)) {
            Element child = (Element) o;
            String name = name(child);
            if ("ausgabe".equals(name)) {
                MetaSDFTemplateAusgabe ausgabe = new MetaSDFTemplateAusgabe();
                ausgabe.setAttribute("text", child.getTextContent());
                template.addAnweisung(ausgabe);
            } else if ("ausfuehrung".equals(name)) {
                MetaCustomSDFTemplateAusfuehrung ausfuehrung = new MetaCustomSDFTemplateAusfuehrung();
                String programm = child.getAttribute("programm");
                if (!programme.containsKey(programm)) {
                    throw new SAXException("Unbekanntes Programm '" + programm + "' im Template '" + template.getName() + "'.");
                }
                ausfuehrung.setProgramm((MetaCustomSDFTemplateProgramm) programme.get(programm));
                for (Object a : children(child)) {
                    Element argumentElement = (Element) a;
                    if (!"argument".equals(name(argumentElement))) {
                        throw unexpected(argumentElement, child);
                    }
                    MetaSDFTemplateArgument argument = new MetaSDFTemplateArgument();
                    copyAttributes(argumentElement, argument);
                    ausfuehrung.addArgument(argument);
                }
                template.addAnweisung(ausfuehrung);
            } else if ("aufruf".equals(name)) {
                MetaCustomSDFTemplateAufruf aufruf = new MetaCustomSDFTemplateAufruf();
                copyAttributes(child, aufruf);
                if (child.hasAttribute("template")) {
                    aufruf.setTemplate(template(templates, child.getAttribute("template")));
                }
                for (Object f : children(child)) {
                    Element fuer = (Element) f;
                    if (!"fuer".equals(name(fuer))) {
                        throw unexpected(fuer, child);
                    }
                    aufruf.setTemplateFor(fuer.getAttribute("struktur"), template(templates, fuer.getAttribute("template")));
                }
                template.addAnweisung(aufruf);
            } else {
                throw unexpected(child, element);
            }
        }
    }

    private static MetaSDFTemplate template(Map templates, String name) throws SAXException {
        MetaSDFTemplate template = (MetaSDFTemplate) templates.get(name);
        if (template == null) {
            throw new SAXException("Unbekanntes Template '" + name + "'.");
        }
        return template;
    }
}
