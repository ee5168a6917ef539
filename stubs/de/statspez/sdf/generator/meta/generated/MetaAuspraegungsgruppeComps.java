// Stand-in for the classification components node of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Knotentyp, den die Besucher kennen; die Beschreibungsform dieses Stand-ins erzeugt ihn nicht.
 */
public class MetaAuspraegungsgruppeComps extends AbstractMetaElement {

    public void accept(MetaElementVisitor visitor) {
        ((SDFElementVisitor) visitor).visitAuspraegungsgruppeComps(this);
    }
}
