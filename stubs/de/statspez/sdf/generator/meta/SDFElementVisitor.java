// Stand-in for the SDF visitor of the outside SDF library, written for this project from its callers.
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
import de.werum.sis.meta.MetaElementVisitor;

/**
 * Besucher der Elemente einer Erhebungsbeschreibung (SDF).
 */
public interface SDFElementVisitor extends MetaElementVisitor {

    void visitAuspraegung(MetaAuspraegung auspraegung);

    void visitAuspraegungsgruppe(MetaAuspraegungsgruppe auspraegungsgruppe);

    void visitAuspraegungsgruppeComps(MetaAuspraegungsgruppeComps auspraegungsgruppeComps);

    void visitErhebungsbeschreibung(MetaErhebungsbeschreibung erhebungsbeschreibung);

    void visitMerkmal(MetaMerkmal merkmal);

    void visitSDFAusgabesatz(MetaSDFAusgabesatz ausgabesatz);

    void visitSDFAusgabegruppe(MetaSDFAusgabegruppe ausgabegruppe);

    void visitSDFFeldReferenz(MetaSDFFeldReferenz feldReferenz);

    void visitSDFMerkmal(MetaSDFMerkmal merkmal);

    void visitSDFMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe);

    void visitSDFBedingung(MetaSDFBedingung bedingung);
}
