/*
 * Builds a Mapping tree from a survey description by walking it with an anonymous
 * SDFStructureTraverser. Output groups are visited in two passes: first those whose data attribute
 * is 2, whose entries go straight into the mapping, then those whose attribute is 1, each wrapped
 * in its own FieldSetBinding. Field groups become nested FieldGroupBindings with a size, selectors
 * become SelectorBindings on the mapping, and other fields become plain or help-feature bindings.
 * Positions are computed once the tree is complete.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.HelpFeatureBinding;
import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.quasavik.core.map.model.SelectorBinding;
import de.statspez.sdf.generator.meta.SDFStructureTraverser;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabesatz;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.util.SDFUtil;

import java.util.Iterator;

/**
 * Einfacher Builder für Mappings
 * <p>
 * Erzeugt aus einer Erhebungsbeschreibung ein {@link Mapping}, dessen
 * {@link Binding}s die Elemente der Erhebungsbeschreibung abbilden.
 */
public class MappingBuilder {

    /**
     * Erzeugt ein Mapping aus einer Erhebungsbeschreibung
     * 
     * @param surveyDefinition
     *            die Erhebungsbeschreibung
     * @return das erzeugte {@link Mapping}
     */
    public Mapping build(MetaErhebungsbeschreibung surveyDefinition) {
        return build(surveyDefinition, null);
    }

    /**
     * Erzeugt ein Mapping aus einer Erhebungsbeschreibung
     * 
     * @param surveyDefinition
     *            die Erhebungsbeschreibung
     * @param helpFeatureConfig
     *            die Einstellungen für die Hilfe
     * @return das erzeugte {@link Mapping}
     */
    public Mapping build(MetaErhebungsbeschreibung surveyDefinition, HelpFeatureConfigValue helpFeatureConfig) {
        return build(surveyDefinition, helpFeatureConfig, true);
    }

    /**
     * Erzeugt ein Mapping aus einer Erhebungsbeschreibung
     * 
     * @param surveyDefinition
     *            die Erhebungsbeschreibung
     * @param helpFeatureConfig
     *            die Einstellungen für die Hilfe
     * @param computePositions
     *            true fuehrt die Positionsberechnung aus
     * @return das erzeugte {@link Mapping}
     */
    public Mapping build(MetaErhebungsbeschreibung surveyDefinition, HelpFeatureConfigValue helpFeatureConfig, boolean computePositions) {
        Mapping mapping;

        if (surveyDefinition != null) {
            final String name;

            // An empty display name counts as missing, just like null.
            if (surveyDefinition.getAnzeigeName() != null && surveyDefinition.getAnzeigeName().length() > 0)
                name = surveyDefinition.getAnzeigeName();
            else
                name = surveyDefinition.getName();

            mapping = new Mapping("1" + surveyDefinition.getProzedurCode(), name);

            // The custom name is derived from the chosen name, e.g. name "X" gives "MappingNeu -
            // X".
            mapping.setCustomName("MappingNeu - " + name);
            // A null help configuration is replaced by the default, so the mapping never starts
            // without one.
            mapping.setHelpFeatureConfig((helpFeatureConfig == null) ? HelpFeatureConfigValue.getDefaultValue() : helpFeatureConfig);

            SDFStructureTraverser traverser = new SDFStructureTraverser() {

                // Target for new bindings: the mapping during the first pass, one FieldSetBinding
                // per group in the second, and a FieldGroupBinding while inside a field group.
                private BindingGroup currentBindingGroup = mapping;

                // False during the first pass; it is set once before the second pass and never
                // reset.
                private boolean isDataGroupTypeData = false;
                
                // Becomes true after the first data group finishes, so selectors are collected
                // from that group only.
                private boolean selectorsAdded = false;

                public void visitErhebungsbeschreibung(MetaErhebungsbeschreibung erhebungsbeschreibung) {
                    // Erst kommen Gruppen mit Ausgabedatentyp Schlüssel

                    MetaSDFAusgabesatz ausgabesatz = erhebungsbeschreibung.getAusgabesatz();

                    Iterator ausgabegruppen = ausgabesatz.getAusgabegruppen();
                    while (ausgabegruppen.hasNext()) {
                        MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe) ausgabegruppen.next();
                        // Groups whose data attribute is neither 2 nor 1 are visited in neither
                        // pass.
                        if (2 == ausgabegruppe.getAttributDaten()) {
                            ausgabegruppe.accept(this);
                        }
                    }

                    // Dann kommen die Gruppen mit Ausgabedatentyp Daten
                    isDataGroupTypeData = true;

                    // The iterator is fetched again because the first one is exhausted.
                    ausgabegruppen = ausgabesatz.getAusgabegruppen();
                    while (ausgabegruppen.hasNext()) {
                        MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe) ausgabegruppen.next();
                        if (1 == ausgabegruppe.getAttributDaten()) {
                            ausgabegruppe.accept(this);
                        }
                    }

                }

                public void visitSDFAusgabegruppe(MetaSDFAusgabegruppe ausgabegruppe) {
                    if (isDataGroupTypeData) {
                        // In the first pass no set is created, so the group's fields land directly
                        // in the mapping.
                        currentBindingGroup = new FieldSetBinding(ausgabegruppe.getName());
                    }

                    super.visitSDFAusgabegruppe(ausgabegruppe);

                    if (isDataGroupTypeData) {
                        // The set is added after its contents, so selector bindings added while
                        // visiting it come before it in the mapping.
                        mapping.addBinding(currentBindingGroup);
                        this.selectorsAdded = true;
                    }
                }

                public void visitSDFFeldReferenz(MetaSDFFeldReferenz feldReferenz) {
                    if (feldReferenz.getKlasse() instanceof MetaSDFMerkmalsgruppe) {
                        FieldGroupBinding fieldGroupBinding = new FieldGroupBinding(feldReferenz.getKlasse().getName());

                        // Size rule: the maximum unless it is -1, else the minimum if positive,
                        // else 1; e.g. max -1 and min 3 give 3, max -1 and min 0 give 1, max 5
                        // gives 5.
                        int maximaleAnzahl = SDFUtil.getMaxOccurs(feldReferenz.getMaximaleAnzahl());
                        int minimaleAnzahl = SDFUtil.getMinOccurs(feldReferenz.getMinimaleAnzahl());
                        if (maximaleAnzahl != -1) {
                            fieldGroupBinding.setSize(new Integer(maximaleAnzahl));
                        } else if (minimaleAnzahl > 0) {
                            fieldGroupBinding.setSize(new Integer(minimaleAnzahl));
                        } else {
                            fieldGroupBinding.setSize(new Integer(1));
                        }

                        currentBindingGroup.addBinding(fieldGroupBinding);

                        // Saving and restoring around the descent nests the group's children under
                        // it and sends later siblings back to the enclosing group.
                        BindingGroup parentBindingGroup = currentBindingGroup;
                        currentBindingGroup = fieldGroupBinding;
                        super.visitSDFFeldReferenz(feldReferenz);
                        currentBindingGroup = parentBindingGroup;

                    } else if (feldReferenz.isIstSelektor()) {
                    	// Selektoren in erster Menge erzeugen: ob Daten einer Gruppe in diese Menge gehoeren
                    	// stellt sich erst erst hinterher heraus.
                        if (this.isDataGroupTypeData && !selectorsAdded) { 
                            // Selectors met in the key pass are dropped, as are selectors in every
                            // data group after the first.
                            SelectorBinding selectorBinding = new SelectorBinding(feldReferenz.getKlasse().getName());
                            mapping.addBinding(selectorBinding);
                        }
                    } else {
                        FieldBinding fieldBinding;
                        // Only fields sitting directly in the mapping, i.e. first-pass fields
                        // outside any field group, become HelpFeatureBindings; fields inside sets
                        // or groups become plain FieldBindings.
                        if (currentBindingGroup == mapping) {
                            fieldBinding = new HelpFeatureBinding(feldReferenz.getKlasse().getName());
                        } else {
                            fieldBinding = new FieldBinding(feldReferenz.getKlasse().getName());
                        }
                        currentBindingGroup.addBinding(fieldBinding);
                    }
                }

            };

            surveyDefinition.accept(traverser);

            if (computePositions) {
                // Runs only after the traversal, so it sees the whole tree.
                BindingHelper.computePositions(mapping);
            }
        } else {
            // A null survey description yields a null mapping rather than an exception.
            mapping = null;
        }

        return mapping;
    }

}
