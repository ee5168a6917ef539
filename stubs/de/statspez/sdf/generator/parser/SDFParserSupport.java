// Stand-in for the shared part of the outside SDF parsers, written for this project from their callers.
package de.statspez.sdf.generator.parser;

import de.statspez.pleditor.generator.meta.MetaProgram;
import de.statspez.sdf.generator.meta.generated.AbstractMetaElement;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegung;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegungsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Gemeinsamer Teil von {@link SDFParser} und {@link SDFMetaParser}: Lesen des Dokuments,
 * Namensraumpruefung, Auspraegungsgruppen und Merkmalsattribute. Die Beschreibungsform steht in
 * {@link SDFParser}.
 */
abstract class SDFParserSupport {

    /** Namensraum der Beschreibungselemente, wenn nicht der globale (kein) Namensraum gilt. */
    static final String SDF_NAMESPACE = "http://www.quasavik.de/schema/sdf";

    private boolean checkNamespace = true;
    private boolean sdfGlobalNamespace = false;

    /** true: jedes Element muss im erwarteten Namensraum stehen; false: Namensraeume egal. */
    public void setCheckNamespace(boolean checkNamespace) {
        this.checkNamespace = checkNamespace;
    }

    /** true: die Elemente stehen in keinem Namensraum; false: im Namensraum {@link #SDF_NAMESPACE}. */
    public void setSDFGlobalNamespace(boolean sdfGlobalNamespace) {
        this.sdfGlobalNamespace = sdfGlobalNamespace;
    }

    protected Element readRoot(Reader reader, String rootName) throws IOException, SAXException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        if (!rootName.equals(name(root))) {
            throw new SAXException("Unerwartetes Wurzelelement '" + root.getNodeName() + "', erwartet: '" + rootName + "'.");
        }
        return root;
    }

    /** Der lokale Name des Elements, nach Pruefung seines Namensraums. */
    protected String name(Element element) throws SAXException {
        if (checkNamespace) {
            String expected = sdfGlobalNamespace ? null : SDF_NAMESPACE;
            String actual = element.getNamespaceURI();
            if (expected == null ? actual != null : !expected.equals(actual)) {
                throw new SAXException("Element '" + element.getNodeName() + "' im falschen Namensraum '" + actual + "'.");
            }
        }
        return element.getLocalName();
    }

    protected static List children(Element parent) {
        List result = new ArrayList();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                result.add(nodes.item(i));
            }
        }
        return result;
    }

    protected static void copyAttributes(Element source, AbstractMetaElement target) {
        NamedNodeMap attributes = source.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getName();
            target.setAttribute(name, attribute.getValue());
        }
    }

    /** Uebersetzt einen Programmtext; null fuer leeren oder nicht uebersetzbaren Text. */
    protected static MetaProgram compile(String text) {
        return (text == null || text.trim().length() == 0) ? null : MetaProgram.compile(text);
    }

    protected static SAXException unexpected(Element element, Element parent) {
        return new SAXException("Unerwartetes Element '" + element.getNodeName() + "' in '" + parent.getNodeName() + "'.");
    }

    /** Liest die Auspraegungsgruppen direkt unter der Wurzel: Name -> MetaAuspraegungsgruppe. */
    protected Map readKlassen(Element root) throws SAXException {
        Map klassen = new HashMap();
        for (Object o : children(root)) {
            Element element = (Element) o;
            if ("auspraegungsgruppe".equals(name(element))) {
                MetaAuspraegungsgruppe gruppe = new MetaAuspraegungsgruppe();
                copyAttributes(element, gruppe);
                for (Object c : children(element)) {
                    Element child = (Element) c;
                    if (!"auspraegung".equals(name(child))) {
                        throw unexpected(child, element);
                    }
                    MetaAuspraegung auspraegung = new MetaAuspraegung();
                    copyAttributes(child, auspraegung);
                    gruppe.addAuspraegung(auspraegung);
                }
                klassen.put(gruppe.getName(), gruppe);
            }
        }
        return klassen;
    }

    /** Uebernimmt die Attribute eines merkmal-Elements und loest seine Auspraegungsgruppe auf. */
    protected static void readMerkmal(Element element, MetaSDFMerkmal merkmal, Map klassen) throws SAXException {
        copyAttributes(element, merkmal);
        String klasse = element.getAttribute("klasseWertebereich");
        if (klasse.length() > 0) {
            if (!klassen.containsKey(klasse)) {
                throw new SAXException("Unbekannte Auspraegungsgruppe '" + klasse + "' im Merkmal '" + merkmal.getName() + "'.");
            }
            merkmal.setKlasseWertebereich((MetaAuspraegungsgruppe) klassen.get(klasse));
        }
    }
}
