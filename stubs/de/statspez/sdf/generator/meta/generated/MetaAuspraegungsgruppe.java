// Stand-in for the classification of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Eine benannte Menge von Auspraegungen (Klassifikation), der Wertebereich eines Merkmals.
 */
public class MetaAuspraegungsgruppe extends MetaStatspezObjekt {

    private final List auspraegungen = new ArrayList();

    public void addAuspraegung(MetaAuspraegung auspraegung) {
        auspraegungen.add(auspraegung);
    }

    /** Die {@link MetaAuspraegung}en in der Reihenfolge der Beschreibung. */
    public Iterator getAuspraegungen() {
        return auspraegungen.iterator();
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitAuspraegungsgruppe(this);
    }
}
