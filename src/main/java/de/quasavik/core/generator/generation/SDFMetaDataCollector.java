/*
 * Walks an SDF meta structure and writes the values it finds into the caller's map, keyed by path
 * strings relative to the constructor's parent descriptor. A stack of StructureStackInfo entries
 * holds the descriptor and DataProvider of the structure being visited, and currentBindingGroup
 * moves in step with it through the optional MetaMapping, which supplies custom names, sizes, CSV
 * positions and default values. The real work happens in visitSDFMetaFeldReferenz: a group pushes
 * a stack entry, marks its path and recurses, while a field reads one value and stores it. Strict
 * mode turns missing required data into an exception.
 */
package de.quasavik.core.generator.generation;

import de.quasavik.core.generator.DataProvider;
import de.quasavik.core.generator.Descriptor;
import de.quasavik.core.generator.DescriptorFactory;
import de.quasavik.core.generator.FieldDescriptor;
import de.quasavik.core.generator.StructureDescriptor;
import de.quasavik.core.map.BindingGroup;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.MetaMapping;
import de.statspez.sdf.generator.meta.SDFMetaStructureTraverser;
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

import java.util.Map;
import java.util.Stack;

public class SDFMetaDataCollector extends SDFMetaStructureTraverser {

    /**
     * Stored as the value at a group's path to record that the group has data; a
     * SubMapDataProvider over the same map treats any non-null entry at a structure path as
     * present.
     */
    private static final Integer ZERO = new Integer(0);

    /**
     * The bottom entry is the constructor's parent, which getSdfMetaPathString uses as the root of
     * every key; each visited group pushes one entry and pops it when its contents are done, so
     * peek() gives the enclosing structure.
     */
    private Stack structureStack;

    /**
     * Output map owned by the caller; this class only adds entries, and a field without a value is
     * stored as a null entry.
     */
    private Map values;

    private MetaMapping metaMapping;

    private boolean sdfMetaStrictMode;

    /**
     * Binding group matching the top of structureStack; it stays null when metaMapping is null,
     * and every use of it is guarded by that check.
     */
    private BindingGroup currentBindingGroup;

    public SDFMetaDataCollector(StructureDescriptor parentDescriptor, DataProvider dataProvider, Map values,
            MetaMapping metaMapping, boolean sdfMetaStrictMode) {
        structureStack = new Stack();

        AbstractSdfGeneratorTraverser.StructureStackInfo stackInfo = new AbstractSdfGeneratorTraverser.StructureStackInfo(parentDescriptor, dataProvider);
        structureStack.push(stackInfo);
        this.values = values;
        this.metaMapping = metaMapping;

        // The binding root depends on where the traversal starts: a null parent selects the
        // document binding, a message-type parent the message binding; any other parent is
        // rejected, but only when a mapping is given.
        if (this.metaMapping != null) {
            if (parentDescriptor == null)
                currentBindingGroup = this.metaMapping.getDocumentBinding();
            else if (StructureDescriptor.TYPE_MESSAGE == parentDescriptor.getType())
                currentBindingGroup = this.metaMapping.getMessageBinding();
            else
                throw new IllegalArgumentException("Ungültiger ParentDeskriptor.");
        }

        this.sdfMetaStrictMode = sdfMetaStrictMode;
    }

    public void visitSDFDokumenterzeuger(MetaSDFDokumenterzeuger dokumenterzeuger) {
        // nichts
    }

    public void visitSDFMetaAusgabegruppe(MetaSDFMetaAusgabegruppe ausgabegruppe) {
        super.visitSDFMetaAusgabegruppe(ausgabegruppe);
    }

    public void visitSDFMetaFeldReferenz(MetaSDFMetaFeldReferenz feldReferenz) {
        short art = feldReferenz.getArt();
        // Required means attribute value 2; it has an effect only together with sdfMetaStrictMode.
        boolean required = feldReferenz.getAttributRequired() == 2;

        // Kind 2 takes the group branch; every other value is handled as a single field.
        if (2 == art) {
            // Merkmalsgruppe
            MetaSDFMetaMerkmalsgruppe merkmalsgruppe = (MetaSDFMetaMerkmalsgruppe) feldReferenz.getKlasse();
            AbstractSdfGeneratorTraverser.StructureStackInfo stackInfo = (AbstractSdfGeneratorTraverser.StructureStackInfo) structureStack.peek();
            StructureDescriptor parent = stackInfo.getStructureDescriptor();
            DataProvider dataProvider = stackInfo.getDataProvider();

            FieldGroupBinding fieldGroupBinding = null;
            Integer quantity = null;
            String customName = null;
            Integer firstCsvPosition = null;
            Integer lastCsvPosition = null;

            BindingHelper.MinAndMax firstAndLastCsvPos = null;

            if (metaMapping != null) {
                // The binding is looked up by the group's name in the current binding group only,
                // so nested groups resolve against their enclosing group's binding.
                fieldGroupBinding = (FieldGroupBinding) BindingHelper.getBindingByIdStrict(currentBindingGroup,
                        merkmalsgruppe.getName());
                firstAndLastCsvPos = BindingHelper.getFirstAndLastCalculatedCsvPositionForFirstIndex(fieldGroupBinding);

                customName = fieldGroupBinding.getCustomName();
                quantity = fieldGroupBinding.getSize();
                // Both positions stay null when the helper finds no CSV range.
                firstCsvPosition = firstAndLastCsvPos != null ? new Integer(firstAndLastCsvPos.getMin()) : null;
                lastCsvPosition = firstAndLastCsvPos != null ? new Integer(firstAndLastCsvPos.getMax()) : null;
            }

            StructureDescriptor mmgrDescriptor = DescriptorFactory.createMetaMmgrDescriptor(parent, merkmalsgruppe, customName,
                    quantity, firstCsvPosition, lastCsvPosition);
            // A null provider means the data source has nothing for this group; then no entry is
            // written and its contents are not visited.
            DataProvider mmgrDataProvider = dataProvider.getDataProvider(mmgrDescriptor);

            if (mmgrDataProvider != null) {
                String path = getSdfMetaPathString(mmgrDescriptor);
                this.values.put(path, ZERO); // Merkmalsgruppe als vorhanden markieren

                AbstractSdfGeneratorTraverser.StructureStackInfo mmgrStackInfo = new AbstractSdfGeneratorTraverser.StructureStackInfo(mmgrDescriptor,
                        mmgrDataProvider);
                structureStack.push(mmgrStackInfo);
                // Switching the binding group before recursing makes the nested field references
                // resolve inside this group's binding.
                if (metaMapping != null) currentBindingGroup = fieldGroupBinding; 

                // Calling the superclass method directly skips this class's empty
                // visitSDFMetaMerkmalsgruppe override, so a group's contents are traversed only
                // from here, with the pushed context in place.
                super.visitSDFMetaMerkmalsgruppe(merkmalsgruppe);

                // Restoring through getParent assumes the group's parent is the binding group it
                // was found in; the pop must mirror the push above so peek() again returns the
                // enclosing structure.
                if (metaMapping != null) currentBindingGroup = currentBindingGroup.getParent();
                structureStack.pop();
            } else {
                // An optional group, or any group outside strict mode, is skipped without a map
                // entry, so its absence shows as a missing key.
                if (required && sdfMetaStrictMode) {
                    throw new DocumentBuilderInterpreter.DocumentbuilderInterpreterException("Keine Daten für die erforderliche MetaMerkmalsgruppe '"
                            + mmgrDescriptor.getPathString() + "' vorhanden.");
                }
            }

        } else {
            // Merkmal
            MetaSDFMetaMerkmal merkmal = (MetaSDFMetaMerkmal) feldReferenz.getKlasse();
            AbstractSdfGeneratorTraverser.StructureStackInfo stackInfo = (AbstractSdfGeneratorTraverser.StructureStackInfo) structureStack.peek();
            StructureDescriptor parent = stackInfo.getStructureDescriptor();

            FieldBinding fieldBinding = null;
            String customName = null;
            Integer csvPos = null;

            if (metaMapping != null) {
                fieldBinding = (FieldBinding) BindingHelper.getBindingByIdStrict(currentBindingGroup, merkmal.getName());
                customName = fieldBinding.getCustomName();
                csvPos = fieldBinding.getPosition();
            }

            // Custom name and CSV position come only from the mapping; without one both are null.
            FieldDescriptor mmDescriptor = DescriptorFactory.createMetaFieldDescriptor(parent, merkmal, customName, csvPos);

            DataProvider dataProvider = stackInfo.getDataProvider();

            // The value is read from the provider of the enclosing structure, the top stack entry.
            String value = dataProvider.getFieldValue(mmDescriptor);
            // Defaultwerte hinzufügen
            if (value == null && fieldBinding != null) {
                value = fieldBinding.getDefaultValue();
            }

            // Zielpfadnach der Optimierung des Pfades anlegen
            String path = getSdfMetaPathString(mmDescriptor);

            // The entry is written before the strict check, so even a failing required field
            // leaves its null entry in the map.
            this.values.put(path, value);
            if (value == null && required && sdfMetaStrictMode) {
                throw new DocumentBuilderInterpreter.DocumentbuilderInterpreterException("Kein Wert für das erforderliche MetaMerkmal '"
                        + mmDescriptor.getPathString() + "' vorhanden.");
            }
        }
    }

    public void visitSDFMetaMerkmal(MetaSDFMetaMerkmal merkmal) {
        // Verarbeitung in visitSDFMetaFeldReferenz!
    }

    public void visitSDFMetaMerkmalsgruppe(MetaSDFMetaMerkmalsgruppe merkmalsgruppe) {
        // Verarbeitung im Aufruf-Kontext in visitSDFMetaFeldReferenz
    }

    public void visitSDFMetabeschreibung(MetaSDFMetabeschreibung metabeschreibung) {
        // nichts
    }

    public void visitSDFTemplate(MetaSDFTemplate template) {
        // nichts
    }

    public void visitSDFTemplateArgument(MetaSDFTemplateArgument argument) {
        // nichts
    }

    public void visitSDFTemplateAufruf(MetaSDFTemplateAufruf aufruf) {
        // nichts
    }

    public void visitSDFTemplateAusfuehrung(MetaSDFTemplateAusfuehrung ausfuehrung) {
        // nichts
    }

    public void visitSDFTemplateAusgabe(MetaSDFTemplateAusgabe ausgabe) {
        // nichts
    }

    public void visitSDFTemplateParameter(MetaSDFTemplateParameter parameter) {
        // nichts
    }

    public void visitSDFTemplateProgramm(MetaSDFTemplateProgramm programm) {
        // nichts
    }

    /**
     * Builds the map key: the descriptor's full path when the root entry has no descriptor,
     * otherwise the path below that root descriptor, so keys are relative to where the traversal
     * started.
     */
    public String getSdfMetaPathString(Descriptor descriptor) {
        String sdfMetaPath;

        // Index 0 of the Stack is the first pushed entry, the constructor's parent, not the
        // current group.
        Descriptor parent = ((AbstractSdfGeneratorTraverser.StructureStackInfo) structureStack.get(0)).getStructureDescriptor();
        if (parent == null) {
            sdfMetaPath = descriptor.getPathString();
        } else {
            sdfMetaPath = AbstractSdfGeneratorTraverser.getSubPathString((StructureDescriptor) parent, descriptor);
        }

        return sdfMetaPath;
    }

}
