// Stand-in for the SDF-Meta structure walk of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.statspez.sdf.generator.meta.generated.MetaSDFDokumenterzeuger;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplate;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateArgument;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAufruf;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAusfuehrung;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAusgabe;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateParameter;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateProgramm;
import de.werum.sis.meta.MetaElementInterface;

import java.util.Iterator;

/**
 * Durchlaeuft die Merkmalsstruktur einer SDF-Metabeschreibung: Beschreibung ->
 * Dokument- und Nachrichten-Ausgabegruppe -> Feldreferenzen -> Merkmal bzw. Merkmalsgruppe ->
 * deren Feldreferenzen. Dokumenterzeuger und Templates werden nicht durchlaufen.
 */
public class SDFMetaStructureTraverser implements SDFMetaElementVisitor {

    public void visitSDFMetabeschreibung(MetaSDFMetabeschreibung metabeschreibung) {
        if (metabeschreibung.getDokumentAusgabegruppe() != null) {
            metabeschreibung.getDokumentAusgabegruppe().accept(this);
        }
        if (metabeschreibung.getNachrichtAusgabegruppe() != null) {
            metabeschreibung.getNachrichtAusgabegruppe().accept(this);
        }
    }

    public void visitSDFMetaAusgabegruppe(MetaSDFMetaAusgabegruppe ausgabegruppe) {
        visitAll(ausgabegruppe.getSDFMetaFeldReferenzen());
    }

    public void visitSDFMetaFeldReferenz(MetaSDFMetaFeldReferenz feldReferenz) {
        feldReferenz.getKlasse().accept(this);
    }

    public void visitSDFMetaMerkmalsgruppe(MetaSDFMetaMerkmalsgruppe merkmalsgruppe) {
        visitAll(merkmalsgruppe.getSDFMetaFeldReferenzen());
    }

    public void visitSDFMetaMerkmal(MetaSDFMetaMerkmal merkmal) {
    }

    public void visitSDFDokumenterzeuger(MetaSDFDokumenterzeuger dokumenterzeuger) {
    }

    public void visitSDFTemplate(MetaSDFTemplate template) {
    }

    public void visitSDFTemplateArgument(MetaSDFTemplateArgument argument) {
    }

    public void visitSDFTemplateAufruf(MetaSDFTemplateAufruf aufruf) {
    }

    public void visitSDFTemplateAusfuehrung(MetaSDFTemplateAusfuehrung ausfuehrung) {
    }

    public void visitSDFTemplateAusgabe(MetaSDFTemplateAusgabe ausgabe) {
    }

    public void visitSDFTemplateParameter(MetaSDFTemplateParameter parameter) {
    }

    public void visitSDFTemplateProgramm(MetaSDFTemplateProgramm programm) {
    }

    private void visitAll(Iterator elements) {
        while (elements.hasNext()) {
            ((MetaElementInterface) elements.next()).accept(this);
        }
    }
}
