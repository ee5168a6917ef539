// Stand-in for the document builder of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Dokumenterzeuger: schreibt ein Dokument eines Typs und einer Version mit seinen Templates.
 */
public class MetaSDFDokumenterzeuger extends AbstractMetaElement {

    public String getDokumentTyp() {
        return text("dokumentTyp");
    }

    public String getDokumentVersion() {
        return text("dokumentVersion");
    }

    /** Das Encoding des geschriebenen Dokuments. */
    public String getEncoding() {
        return text("encoding");
    }

    /** Die Ausgabemethode, z. B. "xml" (bestimmt das Escaping referenzierter Werte). */
    public String getMethode() {
        return text("methode");
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFDokumenterzeuger(this);
    }
}
