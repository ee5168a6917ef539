// Stand-in for the parsed SDF field reference of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;

/**
 * Feldreferenz der geparsten Beschreibung.
 */
public class MetaCustomSDFFeldReferenz extends MetaSDFFeldReferenz {

    /** Der Name des referenzierten Merkmals bzw. der Merkmalsgruppe. */
    public String getReferenceName() {
        return getKlasse() == null ? null : getKlasse().getName();
    }
}
