// Stand-in for the template of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Benanntes Template: eine Folge von Anweisungen (Ausgabe, Ausfuehrung, Aufruf).
 */
public class MetaSDFTemplate extends AbstractMetaElement {

    private final List anweisungen = new ArrayList();

    public String getName() {
        return text("name");
    }

    public void addAnweisung(AbstractMetaElement anweisung) {
        anweisungen.add(anweisung);
    }

    /** Die Anweisungen in ihrer Reihenfolge. */
    public Iterator getAnweisungen() {
        return anweisungen.iterator();
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFTemplate(this);
    }
}
