// Stand-in for the SDF structure walk of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.statspez.sdf.generator.meta.generated.MetaAuspraegung;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegungsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegungsgruppeComps;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabesatz;
import de.statspez.sdf.generator.meta.generated.MetaSDFBedingung;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.werum.sis.meta.MetaElementInterface;

import java.util.Iterator;

/**
 * Durchlaeuft eine Erhebungsbeschreibung: Beschreibung -> Ausgabesatz -> Ausgabegruppen ->
 * Feldreferenzen -> referenziertes Merkmal bzw. Merkmalsgruppe -> deren Feldreferenzen.
 * Unterklassen ueberschreiben die visit-Methoden und rufen super fuer den Abstieg.
 */
public class SDFStructureTraverser implements SDFElementVisitor {

    public void visitErhebungsbeschreibung(MetaErhebungsbeschreibung erhebungsbeschreibung) {
        erhebungsbeschreibung.getAusgabesatz().accept(this);
    }

    public void visitSDFAusgabesatz(MetaSDFAusgabesatz ausgabesatz) {
        visitAll(ausgabesatz.getAusgabegruppen());
    }

    public void visitSDFAusgabegruppe(MetaSDFAusgabegruppe ausgabegruppe) {
        visitAll(ausgabegruppe.getSDFFeldReferenzen());
    }

    public void visitSDFFeldReferenz(MetaSDFFeldReferenz feldReferenz) {
        feldReferenz.getKlasse().accept(this);
    }

    public void visitSDFMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe) {
        visitAll(merkmalsgruppe.getSDFFeldReferenzen());
    }

    public void visitSDFMerkmal(MetaSDFMerkmal merkmal) {
    }

    public void visitMerkmal(MetaMerkmal merkmal) {
    }

    public void visitSDFBedingung(MetaSDFBedingung bedingung) {
    }

    public void visitAuspraegungsgruppe(MetaAuspraegungsgruppe auspraegungsgruppe) {
    }

    public void visitAuspraegungsgruppeComps(MetaAuspraegungsgruppeComps auspraegungsgruppeComps) {
    }

    public void visitAuspraegung(MetaAuspraegung auspraegung) {
    }

    private void visitAll(Iterator elements) {
        while (elements.hasNext()) {
            ((MetaElementInterface) elements.next()).accept(this);
        }
    }
}
