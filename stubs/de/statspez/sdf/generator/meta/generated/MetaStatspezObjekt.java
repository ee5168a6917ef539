// Stand-in for the named object base of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

/**
 * Benanntes Objekt einer Beschreibung: Basis der Merkmale, Merkmalsgruppen und
 * Auspraegungsgruppen (das, worauf eine Feldreferenz zeigt).
 */
public abstract class MetaStatspezObjekt extends AbstractMetaElement {

    public String getName() {
        return text("name");
    }

    public String getBeschreibung() {
        return text("beschreibung");
    }
}
