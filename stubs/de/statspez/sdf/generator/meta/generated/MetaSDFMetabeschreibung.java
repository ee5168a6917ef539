// Stand-in for the SDF-Meta description of the outside SDF model, written for this project from its callers.
package de.statspez.sdf.generator.meta.generated;

import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.werum.sis.meta.MetaElementVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wurzel einer SDF-Metabeschreibung: Ausgabegruppen der Dokument- und der Nachrichtenebene und die Dokumenterzeuger.
 */
public class MetaSDFMetabeschreibung extends AbstractMetaElement {

    private MetaSDFMetaAusgabegruppe dokumentAusgabegruppe;
    private MetaSDFMetaAusgabegruppe nachrichtAusgabegruppe;
    private final List dokumenterzeuger = new ArrayList();

    /** Die Ressource-Id der Beschreibung. */
    public String getProzedurCode() {
        return text("prozedurCode");
    }

    public MetaSDFMetaAusgabegruppe getDokumentAusgabegruppe() {
        return dokumentAusgabegruppe;
    }

    public void setDokumentAusgabegruppe(MetaSDFMetaAusgabegruppe dokumentAusgabegruppe) {
        this.dokumentAusgabegruppe = dokumentAusgabegruppe;
    }

    public MetaSDFMetaAusgabegruppe getNachrichtAusgabegruppe() {
        return nachrichtAusgabegruppe;
    }

    public void setNachrichtAusgabegruppe(MetaSDFMetaAusgabegruppe nachrichtAusgabegruppe) {
        this.nachrichtAusgabegruppe = nachrichtAusgabegruppe;
    }

    public void addDokumenterzeuger(MetaSDFDokumenterzeuger erzeuger) {
        dokumenterzeuger.add(erzeuger);
    }

    /** Die {@link MetaSDFDokumenterzeuger} in der Reihenfolge der Beschreibung. */
    public Iterator getDokumenterzeuger() {
        return dokumenterzeuger.iterator();
    }

    public void accept(MetaElementVisitor visitor) {
        ((SDFMetaElementVisitor) visitor).visitSDFMetabeschreibung(this);
    }
}
