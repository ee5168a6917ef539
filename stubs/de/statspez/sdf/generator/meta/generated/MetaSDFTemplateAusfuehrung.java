// Stand-in for the template execution of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Anweisung: fuehrt ein Programm mit Argumenten aus; das Programm schreibt mit print ins Dokument.
 */
public class MetaSDFTemplateAusfuehrung extends AbstractMetaElement {

    private final List argumente = new ArrayList();

    public void addArgument(MetaSDFTemplateArgument argument) {
        argumente.add(argument);
    }

    /** Die {@link MetaSDFTemplateArgument}e. */
    public Iterator getArgumente() {
        return argumente.iterator();
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFTemplateAusfuehrung(this);
    }
}
