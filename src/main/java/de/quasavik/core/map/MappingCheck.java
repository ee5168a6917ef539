/*
 * Checks a mapping of bindings against an SDF survey description in both directions and collects
 * every finding as a MappingProblem in one MappingCheckResult. check() wraps doCheck. doCheck
 * compares the ids, checks that every help feature, selector and data output group of the survey
 * is mapped, and then walks the mapping's own bindings to check positions, repeat counts and
 * default values. Help-feature and selector positions are gathered as bindings are visited and
 * merged into a per-record-type map, so the order of the mapping's bindings decides which earlier
 * positions a record type is checked against. Repeated field groups are expanded with a per-group
 * offset that is cached for one check() call. Default values are evaluated through one shared
 * interpreter context, which is built only when a survey description is given.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.HelpFeatureBinding;
import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.quasavik.core.map.model.SelectorBinding;
import de.statspez.pleditor.generator.interpreter.InterpreterContext;
import de.statspez.pleditor.generator.interpreter.ProgramInterpreter;
import de.statspez.pleditor.generator.interpreter.SimpleDataset;
import de.statspez.pleditor.generator.runtime.ClassificationGroup;
import de.statspez.sdf.generator.interpreter.SDFFieldDescriptorFactory;
import de.statspez.sdf.generator.meta.MetaCustomSDFFeldReferenz;
import de.statspez.sdf.generator.meta.MetaCustomSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.util.SDFStructureHelper;
import de.statspez.sdf.generator.util.SDFUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MappingCheck {

	/**
	 * Group offsets keyed by the FieldGroupBinding object and filled lazily by
	 * checkFieldGroupBinding, so BindingHelper.getOffset runs once per group even when the group
	 * is visited again for every instance of an enclosing repeated group. The map exists only
	 * during a check() call and is null outside it, so the private checking methods must only be
	 * reached through check().
	 */
	private Map bindingGroupOffsetCache;

    /**
     * <p>
     * Prüft ein Mapping auf Vollständigkeit und fachliche Korrektheit.
     * </p>
     * <p>
     * Werden zu wenige oder ungültige Mappings erkannt kann es sein, dass sich ein
     * Mapping Objekt nicht zum generieren von PL's eignet.
     * </p>
     * 
     * @param mapping
     *            Das {@link Mapping} Objekt das überprüft werden soll.
     * @param surveyDefinition
     *            Eine SDF-Testerhebungsbeschreibung.
     * @return Ein {@link de.quasavik.core.map.MappingCheckResult} Objekt in dem die Prüfergebnisse stehen.
     */
    public MappingCheckResult check(Mapping mapping, MetaErhebungsbeschreibung surveyDefinition) {
    	// A fresh cache per call, so offsets computed for an earlier mapping are never reused.
    	bindingGroupOffsetCache = new HashMap();

        MappingCheckResult result = new MappingCheckResult();
        try {
        	// doCheck writes into result as it goes, so problems found before a failure stay in
        	// the returned result next to the FATAL entry.
        	doCheck(mapping, surveyDefinition, result);
        }
        catch (Throwable e) {
        	// Any Throwable, including errors, becomes a FATAL problem, so check() always
        	// returns a result.
        	e.printStackTrace();
        	// The problem is attached to the mapping as a whole and carries both the exception
        	// text and the exception itself.
        	result.addProblem(new MappingProblem(MappingProblem.FATAL, mapping, "Laufzeitfehler: " + e.toString(), e));
        }
        
        // Runs after a failure too, because the catch above does not rethrow.
        bindingGroupOffsetCache.clear();
        bindingGroupOffsetCache = null;
        
        return result;
    }

    /**
     * Upper bound for the counted fields of one record type. These are the positioned fields with
     * repeated groups multiplied out, plus the selector and help-feature positions merged in.
     * Above it, doCheck reports FATAL and skips position checks for that record type.
     */
    private static final int MAX_ALLOWED_FIELDS = 10000;

    /**
     * Returns the same result object it was given. Without a survey definition, the mapping-side
     * loop still runs, but field-set and selector references stay null and no interpreter context
     * exists, so default values go unchecked.
     */
    private MappingCheckResult doCheck(Mapping mapping, MetaErhebungsbeschreibung surveyDefinition, MappingCheckResult result) {
        // Die Prüfungen in chronologischer Reihenfolge:
        // 1) Prüfen, ob Mapping passt zur zugeordneten Erhebungsbeschreibung
        //    -> Id vergleichen
        // 2) Prüfen, ob alle im Ausgabesatz enthaltenen Ausgabegruppen in der Mapping-Datei enthalten sind
        // 3) Prüfen, ob alle im Ausgabesatz enthaltenen Hilfsmerkmale in der Mapping-Datei enthalten sind
        // 3a) Wertebereichsprüfung für Hilfsmerkmale
        // 4) Positionen der Hilfsmerkmale ok?
        // 5) Prüfen, ob alle in der Satzart abbildbaren Merkmale enthalten sind -- Wiederholbare Merkmale (Anzahlen) ok?
        // 5a) Wertebereichsprüfung für Merkmale
        // 6) Positionen der Merkmale ok?

        // 1) falls keine Erhebungsbeschreibung übergeben, reicht eine allgemeine Meldung
        // sonst Versionsinformationen miteinander vergleichen
        if(surveyDefinition == null) {
            // Only this general error is reported for the id step when no survey definition is
            // given; no id or version comparison happens.
            result.addProblem(new MappingProblem(MappingProblem.ERROR,mapping, "Es wurde keine Erhebungsbeschreibung zugeordnet."));
        } else {
            String mappingResourceId = mapping.getId();
            // The survey id is formed by prefixing "1" to the procedure code, so it can be
            // compared with the mapping id.
            String surveyResourceId = "1" + surveyDefinition.getProzedurCode();

            // Version abtrennen
            String mappingResourceIdWithoutVersion = mappingResourceId.substring(0, 17);
            String surveyResourceIdWithoutVersion = surveyResourceId.substring(0, 17);
            if(!surveyResourceIdWithoutVersion.equals(mappingResourceIdWithoutVersion)) {
                result.addProblem(new MappingProblem(MappingProblem.ERROR,mapping,
                            "Das Mapping passt nicht zur zugeordneten Erhebungsbeschreibung. Das Mapping wurde für "
                            + "die Erhebungsbeschreibung '"+mappingResourceId+"' erstellt, für die Prüfung des Mappings "
                            + "wurde aber die Erhebungsbeschreibung '"+surveyResourceId+"' übergeben. "
                            + "Nur die Version der Erhebungsbeschreibung darf unterschiedlich sein."));
            } else {
                // Versionen vergleichen
                int compare = mappingResourceId.compareTo(surveyResourceId);
                // compareTo compares the full ids as strings, character by character and not
                // numerically. A positive value means the mapping id sorts after the survey id and
                // gives the "newer version" warning; equal ids give no problem.
                if(compare > 0) {
                    result.addProblem(new MappingProblem(MappingProblem.WARNING,mapping,"Das Mapping wurde für eine neuere Version der Erhebungsbeschreibung erstellt."));
                } else if(compare < 0) {
                    result.addProblem(new MappingProblem(MappingProblem.WARNING,mapping,"Das Mapping wurde für eine ältere Version der Erhebungsbeschreibung erstellt."));
                }
            }
        }

        // Mapping <-> Erhebungsbeschreibung
        if(surveyDefinition != null) {
            // Runs the opposite direction first: everything the survey requires must be present in
            // the mapping. The loop below then checks what the mapping itself contains.
            checkSDFErhebungsbeschreibung(result, surveyDefinition, mapping);
        }
        
        // Interpreter initialisieren
        InterpreterContext context;
        if(surveyDefinition != null) {
	        // The classification groups are registered in the context under each group's value as
	        // a string, which makes them available to the interpreter in checkDefaultValue.
	        context = new InterpreterContext();
	        SDFFieldDescriptorFactory fieldDescriptorFactory = new SDFFieldDescriptorFactory(surveyDefinition);
	        // The factory may return no iterator; the loop then registers nothing.
	        Iterator iter = fieldDescriptorFactory.getClassificationGroups();
	        while ((iter != null) && iter.hasNext()) {
	        	ClassificationGroup classGroup = ((ClassificationGroup) iter.next());
	            context.registerClassificationGroup(classGroup.value().asString(), classGroup);
	        }
        }
        else {
        	context = null;
        }
        
        // isEachRecord() on this config decides whether help-feature positions are reserved in
        // every record type. It is called without a null test as soon as a selector or field-set
        // binding is reached.
        HelpFeatureConfigValue helpfeatureConfig = mapping.getHelpFeatureConfig();
        
        // 3) + 3a)
        // ->Prüfe HelpFeatures
        Map helpFeaturePositions = new HashMap();
        // helpFeaturePositions and selectorPositions grow as bindings are visited and keep the
        // first binding per position; positions is the scratch map for one record type at a time.
        Map selectorPositions = new HashMap();
        Map positions = new HashMap();
        MetaSDFAusgabegruppe defaultAusgabeGruppe;
        if(surveyDefinition != null) {
            // Selectors are looked up only in this default data group.
            defaultAusgabeGruppe = SDFStructureHelper.getDeafaultDataGroup(surveyDefinition.getAusgabesatz());
        } else {
            defaultAusgabeGruppe = null;
        }
        
        Iterator iter = mapping.getBindings();
        // The position maps hold only what was visited so far. A help feature or selector
        // therefore takes part in a record type's duplicate check only if it comes before that
        // field-set binding in this iteration.
        while (iter.hasNext()) {
            Binding binding = (Binding) iter.next();
            if (binding instanceof HelpFeatureBinding) {
            	MetaCustomSDFFeldReferenz reference = SDFStructureHelper.findHelpFeature(surveyDefinition, binding.getId());
                if(reference == null) {
                    result.addProblem(new MappingProblem(MappingProblem.WARNING,binding,"Es existiert kein entsprechendes Hilfsmerkmal in der Erhebungsbeschreibung."));
                }
                // A missing reference is still passed on; the position checks run, and the
                // default-value check is skipped for a null reference.
                checkHelpFeatureBinding(result, (HelpFeatureBinding) binding, reference,  helpFeaturePositions,  context);
            } else if (binding instanceof SelectorBinding) {
            	// Without a survey definition there is no default group, and the reference stays
            	// null.
            	MetaCustomSDFFeldReferenz reference = (defaultAusgabeGruppe == null) ? null :  SDFStructureHelper.findFeature(defaultAusgabeGruppe,binding.getId());
                if(reference == null) {
                    result.addProblem(new MappingProblem(MappingProblem.WARNING,binding,"Es existiert kein entsprechender Selektor in der Erhebungsbeschreibung."));
                }
                checkSelectorBinding(result, helpfeatureConfig, (SelectorBinding) binding, reference, helpFeaturePositions, selectorPositions,  context);
            } else if (binding instanceof FieldSetBinding) {
                // 5) Anzahl Felder je Satzart
                positions.clear();
                positions.putAll(selectorPositions);
                // With isEachRecord, help-feature positions are also reserved in each record type,
                // so a field at such a position is reported as duplicate.
                if(helpfeatureConfig.isEachRecord()) {
                    positions.putAll(helpFeaturePositions);
                }
                
                // Example: 2 positioned fields plus a group of size 4 with 3 positioned fields
                // count 2 + 3*4 = 14. With 5 selector positions merged in, the total is 19.
                int fieldSetBindingFieldCount = getFieldSetBindingFieldCount((FieldSetBinding) binding);
                fieldSetBindingFieldCount = safeAddUp(fieldSetBindingFieldCount,positions.size());
                boolean checkPositions = true;
                
                // Above the limit, positions is passed as null below, so repeated groups are not
                // expanded position by position. Reference lookups and default-value checks still
                // run.
                if(fieldSetBindingFieldCount > MAX_ALLOWED_FIELDS) {
                	String message = "Für die Satzart wurden "+fieldSetBindingFieldCount+" Felder definiert. "+
                		"Es werden maximal "+MAX_ALLOWED_FIELDS+" Felder unterstützt. "+
                		"Bitte überprüfen und reduzieren Sie die Anzahl der Wiederholungen innerhalb dieser Satzart.";
                	result.addProblem(new MappingProblem(MappingProblem.FATAL, binding, message));
                	checkPositions = false;
                }
                
                // -> Prüfe Sätzarten (Beziehung Feldreferenzen -> Positionen)
                MetaSDFAusgabegruppe fieldSet = null;
                if(surveyDefinition != null) {
                    Iterator fieldSets = surveyDefinition.getAusgabesatz().getAusgabegruppen();
                    while(fieldSets.hasNext()) {
                        MetaSDFAusgabegruppe tmpFieldSet = (MetaSDFAusgabegruppe) fieldSets.next();
                        // Only groups with attributDaten 1, the same test used in
                        // checkSDFErhebungsbeschreibung and checkSDFSelectors, can match a
                        // field-set binding by name; the first match wins.
                        if(1 == tmpFieldSet.getAttributDaten() && tmpFieldSet.getName().equals(binding.getId())) {
                            fieldSet = tmpFieldSet;
                            break;
                        }
                    }
                    if (fieldSet == null) {
                        result.addProblem(new MappingProblem(MappingProblem.WARNING, binding,
                                    "Es existiert keine entsprechende Ausgabegruppe in der Erhebungsbeschreibung."));
                    }
                }                
                // A null fieldSet (no survey, or no matching group) turns off the reference
                // lookups inside; null positions turns off duplicate detection.
                checkFieldSetBinding(result, (FieldSetBinding) binding, fieldSet, ((checkPositions) ? positions : null), context);
            } else {
                // instanceof is false for null, so a null entry also lands here and is labelled
                // "null".
                result.addProblem(new MappingProblem(MappingProblem.FATAL,binding, "Ungültiges"
                        + " Binding: '" + ((binding == null) ? "null" : binding.getClass().getName()) + "'."));
            }
        }
        return result;
    } // doCheck
    
    /**
     * Checks the direct children of one record type, each at offset 0. Each child's survey
     * reference is resolved by class name among the group's field references. A child without a
     * match gets a warning and continues with a null reference, which skips its default-value
     * check.
     */
    private void checkFieldSetBinding(MappingCheckResult result, FieldSetBinding fieldSetBinding,
                                        MetaSDFAusgabegruppe fieldSet, Map positions, InterpreterContext context) {
        Iterator iter = fieldSetBinding.getBindings();
        while (iter.hasNext()) {
            Binding binding = (Binding) iter.next();
            MetaSDFFeldReferenz reference = null;
            if(fieldSet != null) {
                Iterator references = fieldSet.getSDFFeldReferenzen();
                while(references.hasNext()) {
                    MetaSDFFeldReferenz tmpReference = (MetaSDFFeldReferenz) references.next();
                    // The first reference whose class name equals the binding id is taken.
                    if(tmpReference.getKlasse().getName().equals(binding.getId())) {
                        reference = tmpReference;
                        break;
                    }
                }
                if(reference == null) {
                    result.addProblem(new MappingProblem(MappingProblem.WARNING,binding,"Es existiert kein entsprechendes Feld in der Erhebungsbeschreibung."));
                }
            }
            if (binding instanceof FieldBinding) {
                FieldBinding fieldBinding = (FieldBinding) binding;
                // Top-level fields start at offset 0, so their positions are registered unchanged.
                checkFieldBinding(result, fieldBinding, reference, positions, 0, context);
            } else if (binding instanceof FieldGroupBinding) {
                checkFieldGroupBinding(result, (FieldGroupBinding) binding, reference, positions, 0, context);
            } else {
                result.addProblem(new MappingProblem(MappingProblem.FATAL,binding, "Ungültiges"
                        + " Binding: '" + ((binding == null) ? "null" : binding.getClass().getName()) + "'."));
            }
        }
    }
    
    /**
     * Checks one field-group binding. When positions are tracked, it walks the group's children
     * once per instance and shifts every child position by the group's offset for each further
     * instance.
     */
    private void checkFieldGroupBinding(MappingCheckResult result, FieldGroupBinding fieldGroupBinding, 
                                        MetaSDFFeldReferenz fieldGroupReference, Map positions, int offset, InterpreterContext context) {
        Integer quantity = fieldGroupBinding.getSize();
        // Instance counts are checked only at offset 0. Groups revisited for later instances of an
        // enclosing group arrive with a non-zero offset, so the same warnings are not repeated.
        if (offset == 0 && quantity != null) {
            if(quantity.intValue() < 0) {
                result.addProblem(new MappingProblem(MappingProblem.ERROR,fieldGroupBinding, "Die Anzahl der Instanzen der Merkmalsgruppe ist ungültig."));
            } else if(fieldGroupReference != null){
                // -> Anzahl der Merkmalsgruppen prüfen
                int minOccurs = SDFUtil.getMinOccurs(fieldGroupReference.getMinimaleAnzahl());
                // A maxOccurs of -1 is treated as unbounded by the upper test below.
                int maxOccurs = SDFUtil.getMaxOccurs(fieldGroupReference.getMaximaleAnzahl());
                // Example: min 2 and max 2 with size 1 gives the "genau 2" warning; min 1 and max
                // 5 with size 7 gives "höchstens 5".
                if(quantity.intValue() < minOccurs) {
                    if(minOccurs == maxOccurs) {
                        result.addProblem(new MappingProblem(MappingProblem.WARNING,fieldGroupBinding,
                                "Von der Merkmalsgruppe müssen genau "+minOccurs+" Instanzen angegeben werden."));
                    } else {
                        result.addProblem(new MappingProblem(MappingProblem.WARNING,fieldGroupBinding,
                                "Von der Merkmalsgruppe müssen mindestens "+minOccurs+" Instanzen angegeben werden."));
                    }
                }
                if((maxOccurs != -1) && quantity.intValue() > maxOccurs) {
                    if(minOccurs == maxOccurs) {
                        result.addProblem(new MappingProblem(MappingProblem.WARNING,fieldGroupBinding,
                                "Von der Merkmalsgruppe müssen genau "+minOccurs+" Instanzen angegeben werden."));
                    } else {
                        result.addProblem(new MappingProblem(MappingProblem.WARNING,fieldGroupBinding,
                            "Von der Merkmalsgruppe dürfen höchstens "+maxOccurs+" Instanzen angegeben werden."));
                    }
                }
            }
        }
        
        // Wiederholte Bindings behandeln wie immer nur 1 
        Integer bindingGroupOffset;
        int len;
        // With no position map there is nothing to expand, so the children are walked once, only
        // for references and default values.
        if(positions == null) {
            bindingGroupOffset = 0;
            len = 1;
        } else {
            // Prüfen, ob Gruppe überhaupt Positionen enthält
            bindingGroupOffset = (Integer) bindingGroupOffsetCache.get(fieldGroupBinding);
            if(bindingGroupOffset == null) {
	            bindingGroupOffset = BindingHelper.getOffset(fieldGroupBinding);
	            bindingGroupOffsetCache.put(fieldGroupBinding, bindingGroupOffset);
            }
            // With a zero offset, every instance would register the same positions and report them
            // as duplicates. Position checking is therefore turned off for this group and
            // everything below it, and the group is walked once.
            if (bindingGroupOffset.intValue() == 0) {
                positions = null;
                len = 1;
            } else {
                // The group is walked size times; a size of zero or less gives no iterations.
                len = quantity.intValue();
            }
        }
        
        // positionen prüfen und sicherstellen, dass wirklich nur ids gecheckt werden, sonst gibt es fälschlich
        // "...Merkmal kein ... Position."
        for (int i = 0; i < len; i++) {
            // A fresh iterator per instance, because each instance walks all children again.
            Iterator iter = fieldGroupBinding.getBindings();
            while (iter.hasNext()) {
                Binding binding = (Binding) iter.next();
                MetaSDFFeldReferenz reference = null;
                // Survey references are looked up only while offset is 0, which is the first
                // instance. Later instances pass null, so missing-field warnings and default-value
                // checks are not repeated.
                if(offset == 0 && fieldGroupReference != null) {
                    MetaSDFMerkmalsgruppe fieldGroup = (MetaSDFMerkmalsgruppe) fieldGroupReference.getKlasse();
                    Iterator references = fieldGroup.getSDFFeldReferenzen();
                    while(references.hasNext()) {
                        MetaSDFFeldReferenz tmpReference = (MetaSDFFeldReferenz) references.next();
                        if(tmpReference.getKlasse().getName().equals(binding.getId())) {
                            reference = tmpReference;
                            break;
                        }
                    }
                    if(reference == null) {
                        result.addProblem(new MappingProblem(MappingProblem.WARNING,binding,"Es existiert kein entsprechendes Feld in der Erhebungsbeschreibung."));
                    }
                }
                if (binding instanceof FieldBinding) {
                    checkFieldBinding(result, (FieldBinding) binding, reference, positions, offset, context);
                } else if (binding instanceof FieldGroupBinding) {
                    // Nested groups receive the current offset, so their instances start where
                    // this instance begins and then add their own offset per instance.
                    checkFieldGroupBinding(result, (FieldGroupBinding) binding, reference, positions, offset, context);
                } else {
                    if (offset == 0) {
                        result.addProblem(new MappingProblem(MappingProblem.FATAL,binding, "Ungültiges"
                                + " Binding: '" + ((binding == null) ? "null" : binding.getClass().getName()) + "'."));
                    }
                }
            }
            // nächster offset -> gleich lang wie binding-Gruppe
            offset += bindingGroupOffset.intValue();
        }
    }

    /**
     * Registers the help feature's position, if it has one, in helpFeaturePositions and then
     * evaluates its default value. A position below 1 is reported as an error but still
     * registered; a repeated position keeps the first binding and only warns.
     */
    private void checkHelpFeatureBinding(MappingCheckResult result, HelpFeatureBinding fieldBinding, 
                                        MetaSDFFeldReferenz fieldReference, Map helpFeaturePositions, InterpreterContext context) {
        // für HelpFeatures gibt es nur exklusive Positionen
        Integer position = fieldBinding.getPosition();
        if(position != null) {
            if (position.intValue() < 1) {
                result.addProblem(new MappingProblem(MappingProblem.ERROR,fieldBinding, "Die Position des "
                        + "Hilfsmerkmals ist ungültig. Die Position muss > 0 oder leer sein."));
            }
            if (helpFeaturePositions.containsKey(position)) {
                result.addProblem(new MappingProblem(MappingProblem.WARNING,fieldBinding,
                        "Die Positionsnummer wird mehrfach verwendet."));
            } else {
                helpFeaturePositions.put(position, fieldBinding);
            }
        }
        
        // Default-Wert prüfen, wenn vorhanden
        checkDefaultValue(result, fieldBinding, fieldReference, context);
    }

    /**
     * Works like checkHelpFeatureBinding. A selector position also clashes with a help-feature
     * position when help features go into every record, and only help features visited earlier are
     * seen.
     */
    private void checkSelectorBinding(MappingCheckResult result, HelpFeatureConfigValue helpFeatureConfig, 
                                        SelectorBinding fieldBinding, MetaSDFFeldReferenz fieldReference, 
                                        Map helpFeaturePositions, Map selectorPositions, InterpreterContext context) {
        // Selektor, HelpFeature
        // Position ungleich HF
        Integer position = fieldBinding.getPosition();
        if(position != null) {
            if (position.intValue() < 1) {
                result.addProblem(new MappingProblem(MappingProblem.ERROR,fieldBinding, "Die Position des "
                        + "Selektors ist ungültig. Die Position muss > 0 oder leer sein."));
            }
                
            if (selectorPositions.containsKey(position)
                    || (helpFeatureConfig.isEachRecord() && helpFeaturePositions.containsKey(position))) {
                result.addProblem(new MappingProblem(MappingProblem.WARNING,fieldBinding,
                        "Die Positionsnummer wird mehrfach verwendet."));
            } else {
                selectorPositions.put(position, fieldBinding);
            }
        }
        
        // Default-Wert prüfen, wenn vorhanden
        checkDefaultValue(result, fieldBinding, fieldReference, context);
    }

    /**
     * Registers a field's position, shifted by offset, in the record-type map. The default value
     * is evaluated on the first visit only.
     */
    private void checkFieldBinding(MappingCheckResult result, FieldBinding fieldBinding, 
                                    MetaSDFFeldReferenz fieldReference, Map positions, int offset, InterpreterContext context) {
        Integer position = fieldBinding.getPosition();
        if(position != null) {
            // The range test uses the unshifted position and runs only at offset 0, so a bad
            // position is reported once and not once per instance.
            if (offset == 0 && position.intValue() < 1) {
                result.addProblem(new MappingProblem(MappingProblem.ERROR,fieldBinding, "Die Position des "
                        + "Merkmals ist ungültig. Die Position muss > 0 oder leer sein."));
            }
            if(positions != null) {
                if(offset != 0) {
                    // The map is keyed by the shifted position, and only the local variable
                    // changes; the binding is not modified.
                    position = new Integer(position.intValue()+offset);
                }
                // The first binding registered at a position stays; later ones only produce a
                // warning.
                if(positions.containsKey(position)) {
                    result.addProblem(new MappingProblem(MappingProblem.WARNING,fieldBinding,
                            "Die Positionsnummer wird mehrfach verwendet."));
                } else {
                    positions.put(position,fieldBinding);
                }
            }
        }
        if(offset == 0) {
            // Default-Wert prüfen, wenn vorhanden
            checkDefaultValue(result, fieldBinding, fieldReference, context);
        }
    }

    /**
     * Prüft, ob der Default-Wert gültig ist. Dabei wird die Spezifikation des Merkmals ausgewertet.
     * Es wird nur eine grobe Überprüfung vorgenommen. Komplexe Abhängigkeiten werden nicht berücksichtigt.
     * @param result Interner Parameter.
     * @param fieldBinding Das gemappte Merkmal bzw. Selektor (auch Hilfsmerkmal).
     * @param fieldReference Die Feldreferenz aus der passenden SDF-Erhebungsbeschreibung.
     * @param context Context der zum Interpretieren der Algorithmen nötig ist.
     */
    private void checkDefaultValue(MappingCheckResult result, FieldBinding fieldBinding, 
            MetaSDFFeldReferenz fieldReference, InterpreterContext context) {
        // Nothing is evaluated without a survey reference or an interpreter context.
        if(fieldReference != null && context != null) {
            if(fieldBinding.getDefaultValue() != null) {
            	// The cast sits outside the try below. If the class is not a MetaCustomSDFMerkmal,
            	// the exception ends doCheck and check() records it as FATAL.
            	MetaCustomSDFMerkmal merkmal = (MetaCustomSDFMerkmal) fieldReference.getKlasse();
                if(merkmal.getSpecification() != null) {
                    // Dataset zum Auswerten vorbereiten
                    Map values = new HashMap();
                    // The dataset holds only this one value, keyed by the binding id.
                    values.put(fieldBinding.getId(), fieldBinding.getDefaultValue());
                    SimpleDataset dataset = new SimpleDataset(values);
                    // The context is shared by every call in one doCheck run; the record and
                    // current field set here replace those of the previous default-value check.
                    context.setSatz(dataset);
            
                    // Auswerten und Ergebnis prüfen
                    ProgramInterpreter interpreter = new ProgramInterpreter();
                    try {
                        context.setCurrentField(SDFFieldDescriptorFactory.createSimpleFieldDescriptor(merkmal));
                        // A false result means out of range. Any exception from the interpreter
                        // becomes a FATAL problem instead of ending the whole check.
                        if(!interpreter.execute(merkmal.getSpecification(), context).asBoolean()) {
                            // The label is picked by binding type: help feature first, then
                            // selector, otherwise plain field.
                            result.addProblem(new MappingProblem(MappingProblem.WARNING,fieldBinding,
                                    "Der Wert des "
                                    +((fieldBinding instanceof HelpFeatureBinding) ? "Hilfsmerkmals" 
                                    		:((fieldBinding instanceof SelectorBinding) ? "Selektors" : "Merkmals"))
                                    +" liegt nicht im definierten Wertebereich."));
                        }
                    } catch (Exception e) {
                        result.addProblem(new MappingProblem(MappingProblem.FATAL,fieldBinding,
                                "Die Merkmalsprüfung konnte nicht ausgeführt werden.", e));
                    }
                }
            }
        }
    }

    /**
     * Checks the direction from survey to mapping. Help features and selectors come first; then
     * every data output group needs a FieldSetBinding of the same name, whose contents are checked
     * recursively. Problems for missing top-level items are attached to the mapping.
     */
    private void checkSDFErhebungsbeschreibung(MappingCheckResult result, MetaErhebungsbeschreibung surveyDefinition,
                                                Mapping mapping) {
        // -> für alle Ausgabegruppen je einmal rekursiv, was muss wo alles enthalten sein.
        
        // Hilfsmerkmale
        checkSDFHelpFeatures(result, surveyDefinition, mapping);

        // Selektoren (Merkmale, auch Hilfsmerkmale)
        checkSDFSelectors(result, surveyDefinition,  mapping);

        Iterator ausgabegruppen = surveyDefinition.getAusgabesatz().getAusgabegruppen();
        while (ausgabegruppen.hasNext()) {
            MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe) ausgabegruppen.next();
            // Only groups with attributDaten 1 need a record-type binding.
            if (1 == ausgabegruppe.getAttributDaten()) {
                String name = ausgabegruppe.getName();
                // A binding with the right name but another type counts as unmapped, because
                // instanceof fails for both null and the wrong type.
                Binding binding = BindingHelper.getBindingById(mapping, name);
                if (!(binding instanceof FieldSetBinding)) {
                    // Fehlerfall
                    result.addProblem(new MappingProblem(MappingProblem.ERROR, mapping,
                                "Nicht gemappte Ausgabegruppe '" + name + "'."));
                } else {
                    // rekursiv runter
                    checkSDFAusgabegruppe(result, ausgabegruppe, (FieldSetBinding) binding);
                }
            }
        }
    }

    /**
     * Prüft, ob alle Hilfsmerkmale gemappt wurden.
     * @param result sammelt die Fehlermeldungen
     * @param surveyDefinition Die Erhebungsbeschreibung
     * @param mapping Das Mapping
     */
    private void checkSDFHelpFeatures(MappingCheckResult result,
            MetaErhebungsbeschreibung surveyDefinition, Mapping mapping) {
        Iterator ausgabegruppen = surveyDefinition.getAusgabesatz().getAusgabegruppen();
        while (ausgabegruppen.hasNext()) {
            MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe) ausgabegruppen.next();
            // Only groups with attributDaten 2 are scanned here. Each of their references is taken
            // as a help feature and must map to a HelpFeatureBinding found by name in the mapping.
            if (2 == ausgabegruppe.getAttributDaten()) {
                Iterator merkmale = ausgabegruppe.getSDFFeldReferenzen();
                while (merkmale.hasNext()) {
                    MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) merkmale.next();
                    MetaSDFMerkmal hilfsmerkmal = (MetaSDFMerkmal) reference.getKlasse();
                    String name = hilfsmerkmal.getName();
                    Binding binding = BindingHelper.getBindingById(mapping, name);
                    if (!(binding instanceof HelpFeatureBinding)) {
                        // Fehlerfall
                        result.addProblem(new MappingProblem(MappingProblem.ERROR, mapping,
                                "Nicht gemapptes Hilfsmerkmal '" + name + "'."));
                    }
                }
            }
        }
    }
    
    /**
     * Prüft, ob alle Selektoren gemappt wurden. Selektoren sind Merkmale, sie werden aber als Hilfsmerkmal
     * oder neben eigentlichen Merkmalen behandelt.
     * @param result sammelt die Fehlermeldungen
     * @param surveyDefinition Die Erhebungsbeschreibung
     * @param mapping Das Mapping
     */    
    private void checkSDFSelectors(MappingCheckResult result, MetaErhebungsbeschreibung surveyDefinition, Mapping mapping) {
        Iterator ausgabegruppen = surveyDefinition.getAusgabesatz().getAusgabegruppen();
        while (ausgabegruppen.hasNext()) {
            MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe) ausgabegruppen.next();
            if (1 != ausgabegruppe.getAttributDaten()) {
                // nur Daten-Ausgabegruppen wichtig
                continue;
            }
            Iterator references = ausgabegruppe.getSDFFeldReferenzen();
            while(references.hasNext()) {
                MetaSDFFeldReferenz merkmal = (MetaSDFFeldReferenz) references.next();
                // Only references flagged as selectors are checked; they must map to a
                // SelectorBinding at mapping level.
                if (merkmal.isIstSelektor()) {
	                MetaSDFMerkmal selektor = (MetaSDFMerkmal) merkmal.getKlasse();
	                String name = selektor.getName();
	                Binding binding = BindingHelper.getBindingById(mapping, name);
	                if (!(binding instanceof SelectorBinding)) {
	                    // Fehlerfall
	                    result.addProblem(new MappingProblem(MappingProblem.ERROR, mapping,
	                                "Nicht gemappter Selektor '" + name + "'."));
	                }
                }
            }
            // Only the first group with attributDaten 1 is examined: non-data groups before it are
            // skipped by the continue, and this break ends the loop after it.
            break;
        }
    }
    
    /**
     * Checks all non-selector references of one data group against its record-type binding.
     * Selectors are left out here because checkSDFSelectors expects them as mapping-level selector
     * bindings.
     */
    private void checkSDFAusgabegruppe(MappingCheckResult result, MetaSDFAusgabegruppe ausgabegruppe,
                                        FieldSetBinding fieldSetBinding) {
        // Alle Elemente in Ausgabegruppe außer Selektoren abarbeiten
        Iterator references = ausgabegruppe.getSDFFeldReferenzen();
        while (references.hasNext()) {
            MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) references.next();

            if (!reference.isIstSelektor()) {
                // kein Selektor
                checkSDFFeldReferenz(result, reference, fieldSetBinding);
            }
        }
    }

    /**
     * Standardfunktion für Prüfung eines einzelnen Elements in der Ausgabegruppe (Merkmal oder Merkmalsgruppe)
     * mit anschließender rekursiven Suche in der Merkmalsgruppe, da diese unendlich tief geschachtelt sein kann.
     */
    private void checkSDFFeldReferenz(MappingCheckResult result, MetaSDFFeldReferenz reference,
                                        BindingGroup parentBinding) {
        // Art 1 is treated as a single field; any other value is treated as a field group and cast
        // accordingly.
        if (reference.getArt() == 1) {
            MetaSDFMerkmal merkmal = (MetaSDFMerkmal) reference.getKlasse();
            String name = merkmal.getName();
            // The lookup is limited to the parent binding group, so a field mapped only in another
            // group or record type still counts as missing.
            Binding binding = BindingHelper.getBindingById(parentBinding, name);
            if (!(binding instanceof FieldBinding)) {
                // Fehlerfall
                result.addProblem(new MappingProblem(MappingProblem.ERROR, parentBinding,
                            "Nicht gemapptes Merkmal '" + name + "'."));
            }
        } else {
            MetaSDFMerkmalsgruppe merkmalsgruppe = (MetaSDFMerkmalsgruppe) reference.getKlasse();
            String name = merkmalsgruppe.getName();
            Binding binding = BindingHelper.getBindingById(parentBinding, name);
            // Only a matching group binding is descended into. A missing group produces one error,
            // and its contents are not reported separately.
            if (!(binding instanceof FieldGroupBinding)) {
                // Fehlerfall
                result.addProblem(new MappingProblem(MappingProblem.ERROR, parentBinding,
                            "Nicht gemappte Merkmalsgruppe '" + name + "'."));
            } else {
                // rekursiv runter
                Iterator references = merkmalsgruppe.getSDFFeldReferenzen();
                while(references.hasNext()) {
                    MetaSDFFeldReferenz subReference = (MetaSDFFeldReferenz) references.next();
                    // Recursion depth follows the group nesting of the survey description, with
                    // the group binding as the new parent.
                    checkSDFFeldReferenz(result, subReference, (FieldGroupBinding) binding);
                }
            }
        }
    }
    
    /**
     * Ermittelt wie viele Felder für die aktuelle Satzart maximal an Daten erzeugt werden.
     * @param fieldSetBinding Die Satzart.
     * @return Anzahl der Felder.
     */
    private int getFieldSetBindingFieldCount(FieldSetBinding fieldSetBinding) {
    	// Sums the positioned fields of a record type, with each group multiplied out by
    	// getFieldGroupBindingCount. Fields without a position are not counted, and offsets play
    	// no role.
    	int count = 0;
    	
        Iterator iter = fieldSetBinding.getBindings();
        while (iter.hasNext()) {
            Binding binding = (Binding) iter.next();
            if (binding instanceof FieldBinding) {
            	FieldBinding fieldBinding = (FieldBinding) binding;
                // Feld im Satz plus irgendeine feste Position -- kein offset
            	Integer position = fieldBinding.getPosition();
				if ((position != null)) {
                    count = safeAddUp(count, 1);
                }
            } else if (binding instanceof FieldGroupBinding) {
                int fieldGroupCount = getFieldGroupBindingCount((FieldGroupBinding) binding);
                count = safeAddUp(count, fieldGroupCount);
            }
            
            // Once saturated at Integer.MAX_VALUE, further additions cannot change the result, so
            // the loop stops.
            if(count == Integer.MAX_VALUE) {
            	//Frühzeitig abbrechen!
            	break;
            }
        }
        return count;
	}

    /**
     * Ermittelt wie viele Felder für die aktuelle Merkmalsgruppe maximal an Daten erzeugt werden.
     * @param fieldGroupBinding Die Merkmalsgruppe.
     * @return Anzahl der Felder.
     */
	private int getFieldGroupBindingCount(FieldGroupBinding fieldGroupBinding) {
		// Returns the positioned fields of one instance times the group's size, recursing into
		// nested groups. A null or non-positive size counts as 0.
		int count = 0;
        Integer quantity = fieldGroupBinding.getSize();
        if (quantity != null) {
        	int quantityValue = quantity.intValue();
        	// Anzahl > 0 voraussetzen, weitere Fehler werden mit anderer Prüfroutine erkannt.
        	if(quantityValue > 0) {
        		int subCount = 0;
        		
        		Iterator iter = fieldGroupBinding.getBindings();
        		while (iter.hasNext()) {
        			Binding binding = (Binding) iter.next();
        			if (binding instanceof FieldBinding) {
        				FieldBinding fieldBinding = (FieldBinding) binding;
        				// Feld im Satz plus irgendeine feste Position -- kein offset
        				Integer position = fieldBinding.getPosition();
        				if ((position != null)) {
        					subCount = safeAddUp(subCount, 1);
        				}
        			} else if (binding instanceof FieldGroupBinding) {
        				int subGroupCount = getFieldGroupBindingCount((FieldGroupBinding) binding);
        				subCount = safeAddUp(subCount, subGroupCount);
        			}
        			
                    if(subCount == Integer.MAX_VALUE) {
                    	//Frühzeitig abbrechen!
                    	break;
                    }
        		}
        		// Example: a group of size 10 with 1 positioned field and a nested group of size 5
        		// holding 2 positioned fields gives subCount = 1 + 2*5 = 11 and a result of 11*10
        		// = 110.
        		count = safeMultiply(subCount, quantityValue);
        	}
        }
        
        return count;
    }

	/**
	 * Adds in long arithmetic and clamps at Integer.MAX_VALUE; for example, MAX_VALUE + 1 =
	 * 2147483648 is returned as 2147483647. All callers pass non-negative counts, so only the
	 * upper bound is clamped.
	 */
	private static int safeAddUp(int a, int b) {
		long sum = (long)a + (long)b;
		
		int result;
		if(sum > Integer.MAX_VALUE) {
			result = Integer.MAX_VALUE;
		}
		else {
			result = (int)sum;
		}
		
		return result;
	}

	/**
	 * Multiplies in long arithmetic, where the product of two ints cannot overflow, and clamps at
	 * Integer.MAX_VALUE; for example, 70000 * 70000 = 4900000000 is returned as 2147483647. The
	 * only caller passes non-negative factors.
	 */
	private static int safeMultiply(int a, int b) {
		long product = (long)a * (long)b;
		
		int result;
		if(product > Integer.MAX_VALUE) {
			result = Integer.MAX_VALUE;
		}
		else {
			result = (int)product;
		}
		
		return result;
	}
}
