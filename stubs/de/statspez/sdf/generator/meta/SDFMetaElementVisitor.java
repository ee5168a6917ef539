// Stand-in for the SDF-Meta visitor of the outside SDF library, written for this project from its callers.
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
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Besucher der Elemente einer SDF-Metabeschreibung.
 */
public interface SDFMetaElementVisitor extends MetaElementVisitor {

    void visitSDFDokumenterzeuger(MetaSDFDokumenterzeuger dokumenterzeuger);

    void visitSDFMetaAusgabegruppe(MetaSDFMetaAusgabegruppe ausgabegruppe);

    void visitSDFMetaFeldReferenz(MetaSDFMetaFeldReferenz feldReferenz);

    void visitSDFMetaMerkmal(MetaSDFMetaMerkmal merkmal);

    void visitSDFMetaMerkmalsgruppe(MetaSDFMetaMerkmalsgruppe merkmalsgruppe);

    void visitSDFMetabeschreibung(MetaSDFMetabeschreibung metabeschreibung);

    void visitSDFTemplate(MetaSDFTemplate template);

    void visitSDFTemplateArgument(MetaSDFTemplateArgument argument);

    void visitSDFTemplateAufruf(MetaSDFTemplateAufruf aufruf);

    void visitSDFTemplateAusfuehrung(MetaSDFTemplateAusfuehrung ausfuehrung);

    void visitSDFTemplateAusgabe(MetaSDFTemplateAusgabe ausgabe);

    void visitSDFTemplateParameter(MetaSDFTemplateParameter parameter);

    void visitSDFTemplateProgramm(MetaSDFTemplateProgramm programm);
}
