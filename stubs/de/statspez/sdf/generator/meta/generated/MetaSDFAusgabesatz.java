// Stand-in for the SDF output record of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Die Ausgabegruppen einer Erhebungsbeschreibung in ihrer Reihenfolge.
 */
public class MetaSDFAusgabesatz extends AbstractMetaElement {

    private final List ausgabegruppen = new ArrayList();

    public void addAusgabegruppe(MetaSDFAusgabegruppe ausgabegruppe) {
        ausgabegruppen.add(ausgabegruppe);
    }

    public Iterator getAusgabegruppen() {
        return ausgabegruppen.iterator();
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitSDFAusgabesatz(this);
    }
}
