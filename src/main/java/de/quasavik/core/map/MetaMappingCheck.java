/*
 * Validates a meta mapping against its metadata description in two directions and collects each
 * finding as a MappingProblem in one MappingCheckResult instead of throwing. check sets up the
 * per-call offset cache. doCheck then compares the mapping id with the description's procedure
 * code and runs checkSDFMetaBeschreibung to find description entries that have no binding. It then
 * walks the document and message bindings through checkFieldSetBinding, checkFieldGroupBinding and
 * checkFieldBinding to find bindings with no description entry and bad positions, sizes or default
 * values. The cache field and one InterpreterContext are shared by these calls, so the private
 * methods only work while check is running.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.MetaMapping;
import de.statspez.pleditor.generator.interpreter.InterpreterContext;
import de.statspez.pleditor.generator.interpreter.ProgramInterpreter;
import de.statspez.pleditor.generator.interpreter.SimpleDataset;
import de.statspez.sdf.generator.interpreter.SDFFieldDescriptorFactory;
import de.statspez.sdf.generator.meta.MetaCustomSDFMetaMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Klasse zum Testen der Integritaet von Metadaten-Mappings.
 */
public class MetaMappingCheck
{
  
  // Cache fuer die Offsets der Binding-Gruppen
  private Map bindingGroupOffsetCache;

  /**
   * Prueft ein Meta-Mapping und liefert das Ergebnis der Integritaetspruefung
   * zurueck.
   * 
   * @param metaMapping Das Meta-Mapping.
   * @param metaBeschreibung Die Metadatenbeschreibung zum Mapping.
   * @return Das Ergebnis der Integritaetspruefung.
   */
  public MappingCheckResult check(MetaMapping metaMapping, MetaSDFMetabeschreibung metaBeschreibung)
  {
    // The cache exists only for the duration of one check call, and checkFieldGroupBinding reads
    // it without a null test, so the private check methods must not be called outside check.
    bindingGroupOffsetCache = new HashMap();
    
    // Fehlerliste
    MappingCheckResult result = new MappingCheckResult();

    // Any Throwable from the checks is caught, including runtime errors such as a null id or a
    // failed cast. It is recorded as a FATAL problem rather than thrown. Problems found before
    // the failure stay in the result.
    try
    {
      // Pruefen
      doCheck(metaMapping, metaBeschreibung, result);
    }
    catch(Throwable th)
    {
      result.addProblem(new MappingProblem(MappingProblem.FATAL, metaMapping, "Laufzeitfehler: " + th.toString(), th));
    }

    // Aufraeumen
    bindingGroupOffsetCache.clear();
    bindingGroupOffsetCache = null;
    
    return result;
  }

  /**
   * Runs the checks in a fixed order and returns the same result object it was given. A missing
   * description is reported once here and then switches every lookup below off: the field sets are
   * passed as null and no context is built. Structure, positions and sizes are still checked, but
   * names, required flags and default values are not.
   */
  private MappingCheckResult doCheck(MetaMapping metaMapping, MetaSDFMetabeschreibung metaBeschreibung, MappingCheckResult result)
  {
    // Passt das Mapping zur SDF-Beschreibung?
    if(metaBeschreibung == null)
    {
      result.addProblem(new MappingProblem(MappingProblem.ERROR, metaMapping, "Es wurde keine Metadatenbeschreibung zugeordnet."));
    }
    else
    {
      String mappingResourceId = metaMapping.getId();
      String metaBeschreibungResourceId = metaBeschreibung.getProzedurCode();
      // A null mapping id makes equals throw; check records that as a FATAL problem and the
      // remaining checks of this run are skipped.
      if(!(mappingResourceId.equals(metaBeschreibungResourceId)))
      {
        result.addProblem(new MappingProblem(MappingProblem.ERROR, metaMapping, "Das Metadaten-Mapping passt nicht zur zugeodneten Metadatenbeschreibung."));
      }
    }
    
    // Standard-Kontext
    InterpreterContext context;
    if(metaBeschreibung != null)
    {
      // One context is shared by all default-value checks of this run; checkDefaultValue replaces
      // its dataset and current field before each evaluation.
      context = new InterpreterContext();
    }
    else
    {
      context = null;
    }
    
    // Metabeschreibung pruefen
    if(metaBeschreibung != null)
    {
      // This direction walks the description and reports entries without a binding; the two
      // checkFieldSetBinding calls below walk the mapping and report bindings without a
      // description entry.
      checkSDFMetaBeschreibung(result, metaBeschreibung, metaMapping);
    }

    // Dokumentebene pruefen
    FieldSetBinding fieldSetBinding = metaMapping.getDocumentBinding();
    if(fieldSetBinding != null)
    {
      MetaSDFMetaAusgabegruppe fieldSet = null;
      if(metaBeschreibung != null)
      {
        fieldSet = metaBeschreibung.getDokumentAusgabegruppe();
      }
      checkFieldSetBinding(result, fieldSetBinding, fieldSet, context);
    }
    
    // Nachrichtenebene pruefen
    fieldSetBinding = metaMapping.getMessageBinding();
    if(fieldSetBinding != null)
    {
      MetaSDFMetaAusgabegruppe fieldSet = null;
      if(metaBeschreibung != null)
      {
        fieldSet = metaBeschreibung.getNachrichtAusgabegruppe();
      }
      checkFieldSetBinding(result, fieldSetBinding, fieldSet, context);
    }
      
    return result;
  }

  /**
   * Checks one group binding and its children, recursing into nested groups. Only on the direct
   * pass (offset 0) are the required flag, the size, name lookups, invalid child types and default
   * values checked. Passes with a non-zero offset only shift child positions into the shared
   * positions map, so collisions between repetitions are found. After each pass the group's own
   * offset from BindingHelper is added to offset.
   */
  private void checkFieldGroupBinding(MappingCheckResult result, FieldGroupBinding fieldGroupBinding, MetaSDFMetaFeldReferenz fieldGroupReference, Map positions, int offset, InterpreterContext context)
  {
    // Feld ist im Datensatz?
    Integer size = fieldGroupBinding.getSize();
    if(offset == 0)
    {
      // The required test needs both a position map and a description reference. It is therefore
      // skipped when no description is assigned, and below any group whose repetition offset is 0,
      // because positions was nulled there.
      if(positions != null && fieldGroupReference != null && fieldGroupReference.getAttributRequired() == 2)
      {
        // Pflichtfeld
        if(size == null || size.intValue() == 0)
        {
          result.addProblem(new MappingProblem(MappingProblem.WARNING, fieldGroupBinding, "Die Merkmalsgruppe muss vorhanden sein."));
        }
      }
      
      // Nur feste Anzahl und max.1 sinnvoll
      if(size != null && (size.intValue() < 0 || size.intValue() > 1))
      {
        // Example: a size of 2 or -1 gives this warning; null, 0 and 1 pass.
        result.addProblem(new MappingProblem(MappingProblem.WARNING, fieldGroupBinding, "Die Anzahl der Merkmalsgruppe ist ungültig. Die Anzahl muss 0, 1 oder leer sein."));
      }
    }

    // BindingHelper.getOffset is computed once per group binding per run and reused when the same
    // group is reached again, for example on later repetitions of an enclosing group.
    Integer bindingGroupOffset = (Integer) bindingGroupOffsetCache.get(fieldGroupBinding);
    if(bindingGroupOffset == null)
    {
      bindingGroupOffset = BindingHelper.getOffset(fieldGroupBinding);
      bindingGroupOffsetCache.put(fieldGroupBinding, bindingGroupOffset);
    }
    
    // A group offset of 0 cannot separate repetitions, so the children are visited exactly once
    // and positions is nulled. This switches off duplicate-position checks in this group and all
    // groups below it, and size becomes 1 even if the binding's size is null or 0.
    if(bindingGroupOffset.intValue() == 0)
    {
      // Ohne Offset nur einmal und ohne Positionspruefung durchlaufen
      positions = null;
      size = 1;
    }
    
    // With a non-zero group offset the loop runs size times. Example: group offset 10, size 2,
    // child position 3. The first pass registers 3 and the second pass registers 13, so any other
    // field already holding 13 is reported as a duplicate. A size of 0 runs no pass, and the
    // children are then not checked at all.
    for(int i = 0; i < size.intValue(); i++)
    {
      // Alle Teilfelder pruefen
      Iterator i2 = fieldGroupBinding.getBindings();
      while(i2.hasNext())
      {
        Binding binding = (Binding)i2.next();
        
        // Feld
        if(binding instanceof FieldBinding)
        {
          // Ref zum MetaMerkmal oder null, wenn SDF-Merkmalsgruppe nicht vorhanden
          MetaSDFMetaFeldReferenz fieldReference = null;
          
          // SDF-Merkmalsgruppe vorhanden?
          if(offset == 0 && fieldGroupReference != null)
          {
            // Parent-SDF-Merkmalsgruppe
            MetaSDFMetaMerkmalsgruppe metaMerkmalsGruppe = (MetaSDFMetaMerkmalsgruppe)fieldGroupReference.getKlasse();
            
            // Referenz zum MetaMerkmal holen
            Iterator i3 = metaMerkmalsGruppe.getSDFMetaFeldReferenzen();
            // Linear search through the parent group's references: only those with Art 1 are cast
            // to MetaSDFMetaMerkmal and compared by name, and the first match wins.
            while(i3.hasNext())
            {
              MetaSDFMetaFeldReferenz tmpFieldReference = (MetaSDFMetaFeldReferenz)i3.next();
              if(tmpFieldReference.getArt() == 1)
              {
                MetaSDFMetaMerkmal metaMerkmal = (MetaSDFMetaMerkmal)tmpFieldReference.getKlasse();
                if(metaMerkmal.getName().equals(binding.getId()))
                {
                  fieldReference = tmpFieldReference;
                  break;
                }
              }
            }
            
            // Merkmal in Metadatenbeschreibung vorhanden?
            if(fieldReference == null)
            {
              // The field is still checked below with a null reference, so its position rules
              // apply but the required and default-value checks do not.
              result.addProblem(new MappingProblem(MappingProblem.WARNING, binding, "Es existiert kein entsprechendes Merkmal in der Metadatenbeschreibung."));
            }
          }
          
          // Pruefen
          checkFieldBinding(result, (FieldBinding)binding, fieldReference, positions, offset, context);
        }
        
        // Merkmalsgruppe
        else if(binding instanceof FieldGroupBinding)
        {
          // Ref zur MetaMerkmalsgruppe oder null, wenn SDF-Merkmalsgruppe nicht vorhanden
          MetaSDFMetaFeldReferenz fieldGroupReferenceSub = null;
          
          // SDF-Merkmalsgruppe vorhanden?
          if(offset == 0 && fieldGroupReference != null)
          {
            // Parent-SDF-Merkmalsgruppe
            MetaSDFMetaMerkmalsgruppe metaMerkmalsGruppeParent = (MetaSDFMetaMerkmalsgruppe)fieldGroupReference.getKlasse();
            
            // Referenz zur MetaMerkmalsgruppe holen
            Iterator i3 = metaMerkmalsGruppeParent.getSDFMetaFeldReferenzen();
            // Same search for sub-groups, restricted to Art 2 references; the sub-group is passed
            // the current offset, so its children inherit the shift.
            while(i3.hasNext())
            {
              MetaSDFMetaFeldReferenz tmpFieldReference = (MetaSDFMetaFeldReferenz)i3.next();
              if(tmpFieldReference.getArt() == 2)
              {
                MetaSDFMetaMerkmalsgruppe metaMerkmalsGruppe = (MetaSDFMetaMerkmalsgruppe)tmpFieldReference.getKlasse();
                if(metaMerkmalsGruppe.getName().equals(binding.getId()))
                {
                  fieldGroupReferenceSub = tmpFieldReference;
                  break;
                }
              }
            }
            
            // Merkmalsgruppe in Metadatenbeschreibung vorhanden?
            if(fieldGroupReferenceSub == null)
            {
              result.addProblem(new MappingProblem(MappingProblem.WARNING, binding, "Es existiert keine entsprechende Merkmalsgruppe in der Metadatenbeschreibung."));
            }
          }
          
          // Merkmalsgruppe pruefen
          checkFieldGroupBinding(result, (FieldGroupBinding)binding, fieldGroupReferenceSub, positions, offset, context);
        }
        
        // Fehler
        else if(offset == 0)
        {
          // Reported only on the direct pass, so an unknown binding type yields one problem
          // instead of one per repetition; later passes skip it silently.
          result.addProblem(new MappingProblem(MappingProblem.FATAL, fieldGroupBinding, "Ungültiges Binding: '" + (binding == null ? "null" : binding.getClass().getName()) + "'."));
        }
      }

      // Naechstes Offset
      offset += bindingGroupOffset.intValue();
    }
  }

  /**
   * Checks one level, document or message. Each top-level binding is looked up by name among the
   * level's Art 1 or Art 2 references, reported if missing, and checked at offset 0. positions is
   * created here, so duplicate numbers are found across all fields of the level, including fields
   * nested in groups, but not between the two levels.
   */
  private void checkFieldSetBinding(MappingCheckResult result, FieldSetBinding documentBinding, MetaSDFMetaAusgabegruppe fieldSet, InterpreterContext context)
  {
    // Fuer Positionspruefung
    Map positions = new HashMap();
    
    // Alle Teilfelder pruefen
    Iterator i2 = documentBinding.getBindings();
    while(i2.hasNext())
    {
      Binding binding = (Binding)i2.next();
      
      // Feld
      if(binding instanceof FieldBinding)
      {
        // Ref zum MetaMerkmal oder null, wenn SDF-Ausgabegruppe nicht vorhanden
        MetaSDFMetaFeldReferenz fieldReference = null;
        
        // SDF-Ausgabegruppe vorhanden?
        if(fieldSet != null)
        {
          // Referenz zum MetaMerkmal holen
          Iterator i3 = fieldSet.getSDFMetaFeldReferenzen();
          while(i3.hasNext())
          {
            MetaSDFMetaFeldReferenz tmpFieldReference = (MetaSDFMetaFeldReferenz)i3.next();
            if(tmpFieldReference.getArt() == 1)
            {
              MetaSDFMetaMerkmal metaMerkmal = (MetaSDFMetaMerkmal)tmpFieldReference.getKlasse();
              if(metaMerkmal.getName().equals(binding.getId()))
              {
                fieldReference = tmpFieldReference;
                break;
              }
            }
          }
          
          // Merkmal in Metadatenbeschreibung vorhanden?
          if(fieldReference == null)
          {
            result.addProblem(new MappingProblem(MappingProblem.WARNING, binding, "Es existiert kein entsprechendes Merkmal in der Metadatenbeschreibung."));
          }
        }
        
        // Pruefen
        checkFieldBinding(result, (FieldBinding)binding, fieldReference, positions, 0, context);
      }
      
      // Merkmalsgruppe
      else if(binding instanceof FieldGroupBinding)
      {
        // Ref zur MetaMerkmalsgruppe oder null, wenn SDF-Ausgabegruppe nicht vorhanden
        MetaSDFMetaFeldReferenz fieldGroupReference = null;
        
        // SDF-Ausgabegruppe vorhanden?
        if(fieldSet != null)
        {
          // Referenz zur MetaMerkmalsgruppe holen
          Iterator i3 = fieldSet.getSDFMetaFeldReferenzen();
          while(i3.hasNext())
          {
            MetaSDFMetaFeldReferenz tmpFieldReference = (MetaSDFMetaFeldReferenz)i3.next();
            if(tmpFieldReference.getArt() == 2)
            {
              MetaSDFMetaMerkmalsgruppe metaMerkmalsGruppe = (MetaSDFMetaMerkmalsgruppe)tmpFieldReference.getKlasse();
              if(metaMerkmalsGruppe.getName().equals(binding.getId()))
              {
                fieldGroupReference = tmpFieldReference;
                break;
              }
            }
          }
          
          // Merkmalsgruppe in Metadatenbeschreibung vorhanden?
          if(fieldGroupReference == null)
          {
            result.addProblem(new MappingProblem(MappingProblem.WARNING, binding, "Es existiert keine entsprechende Merkmalsgruppe in der Metadatenbeschreibung."));
          }
        }
        
        // Merkmalsgruppe pruefen
        checkFieldGroupBinding(result, (FieldGroupBinding)binding, fieldGroupReference, positions, 0, context);
      }
      
      // Fehler
      else
      {
        // This level is visited only once, so unknown types are always reported here; a null
        // element gives the text 'null' instead of failing.
        result.addProblem(new MappingProblem(MappingProblem.FATAL, binding, "Ungültiges Binding: '" + (binding == null ? "null" : binding.getClass().getName()) + "'."));
      }
    }
  }

  /**
   * Duplicate detection uses the stored position plus offset, while the range, required and
   * default-value checks run only on the direct pass (offset 0).
   */
  private void checkFieldBinding(MappingCheckResult result, FieldBinding fieldBinding, MetaSDFMetaFeldReferenz fieldReference, Map positions, int offset, InterpreterContext context)
  {
    // Position ungueltig?
    Integer position = fieldBinding.getPosition();
    if(position != null)
    {
      // Position < 1?
      if(offset == 0 && position.intValue() < 1)
      {
        // Compared unshifted on the direct pass only; example: position 0 or -3 gives this error.
        result.addProblem(new MappingProblem(MappingProblem.ERROR, fieldBinding, "Die Position des Merkmals ist ungültig. Die Position muss > 0 oder leer sein."));
      }

      // Positionsnummern doppelt?
      if(positions != null)
      {
        if(offset != 0)
        {
          // Example: stored position 3 at offset 10 is registered as 13.
          position = new Integer(position.intValue() + offset);
        }
        
        // When two fields collide, only the later one is reported, and the map keeps the first
        // field as owner of the number.
        if(positions.containsKey(position))
        {
          result.addProblem(new MappingProblem(MappingProblem.WARNING, fieldBinding, "Die Positionsnummer wird mehrfach verwendet."));
        }
        else
        {
          positions.put(position, fieldBinding);
        }
      }
    }
    
    // Sonst: Feld ist im Datensatz?
    else
    {
      // A field without a position counts as present only if it has a default value; as for
      // groups, the test needs a description reference and a position map.
      if(offset == 0 && positions != null && fieldReference != null && fieldReference.getAttributRequired() == 2)
      {
        // Pflichtfeld
        if(fieldBinding.getDefaultValue() == null)
        {
          result.addProblem(new MappingProblem(MappingProblem.WARNING, fieldBinding, "Das Merkmal muss vorhanden sein."));
        }
      }
    }

    // Standard-Wert pruefen (nur direkte Merkmale)
    if(offset == 0)
    {
      checkDefaultValue(result, fieldBinding, fieldReference, context);
    }
  }

  /**
   * Evaluates the description's check code for this field against its default value. It needs a
   * description reference, a context (built only when a description is assigned) and a non-null
   * default value; without any one of them nothing is checked.
   */
  private void checkDefaultValue(MappingCheckResult result, FieldBinding fieldBinding, MetaSDFMetaFeldReferenz fieldReference, InterpreterContext context)
  {
    // Merkmal vorhanden und Standardwert?
    if(fieldReference != null && context != null && fieldBinding.getDefaultValue() != null)
    {
      // A reference class of another type throws ClassCastException here, outside the inner try,
      // so check records it as FATAL and the run ends.
      MetaCustomSDFMetaMerkmal metaMerkmal = (MetaCustomSDFMetaMerkmal)fieldReference.getKlasse();
      
      // Pruefcode vorhanden?
      if(metaMerkmal.getSpecification() != null)
      {
        // Merkmalswert in den Kontext setzen
        Map values = new HashMap();
        // The dataset holds only this one field under its binding id, so the check code sees no
        // other field values.
        values.put(fieldBinding.getId(), fieldBinding.getDefaultValue());
        SimpleDataset dataset = new SimpleDataset(values);
        // The shared context's dataset is replaced on every call, so no value from an earlier
        // field stays visible.
        context.setSatz(dataset);
        
        // Pruefen
        ProgramInterpreter interpreter = new ProgramInterpreter();        
        try
        {
          context.setCurrentField(SDFFieldDescriptorFactory.createSimpleFieldDescriptor(metaMerkmal));
          // A check code that yields false gives a warning. Any exception during evaluation,
          // including one from asBoolean, is reported as FATAL for this field, and the remaining
          // fields are still checked.
          if(!interpreter.execute(metaMerkmal.getSpecification(), context).asBoolean())
          {
            result.addProblem(new MappingProblem(MappingProblem.WARNING, fieldBinding, "Der Wert des Merkmals liegt nicht im definierten Wertebereich."));
          }
        }
        catch(Exception ex)
        {
          result.addProblem(new MappingProblem(MappingProblem.FATAL, fieldBinding, "Die Merkmalsprüfung konnte nicht ausgeführt werden.", ex));
        }
      }
    }
  }

  /**
   * Checks the description-to-mapping direction for both levels. A level missing in the
   * description or in the mapping is an ERROR and skips the deeper search for that level. The two
   * levels are handled independently, so both can be reported.
   */
  private void checkSDFMetaBeschreibung(MappingCheckResult result, MetaSDFMetabeschreibung metaBeschreibung, MetaMapping metaMapping)
  {
    // Dokumentebene pruefen
    MetaSDFMetaAusgabegruppe ausgabegruppe = metaBeschreibung.getDokumentAusgabegruppe();
    if(ausgabegruppe == null)
    {
      result.addProblem(new MappingProblem(MappingProblem.ERROR, metaMapping, "Die Metadatenbeschreibung enthält keine Dokumentausgabebruppe."));
    }
    else
    {
      FieldSetBinding fieldSetBinding = metaMapping.getDocumentBinding();
      if(fieldSetBinding == null)
      {
        result.addProblem(new MappingProblem(MappingProblem.ERROR, metaMapping, "Das Mapping enthält keine Dokumentebene."));
      }
      else
      {
        checkSDFMetaAusgabegruppe(result, ausgabegruppe, fieldSetBinding);
      }
    }

    // Nachrichtenebene pruefen
    ausgabegruppe = metaBeschreibung.getNachrichtAusgabegruppe();
    if(ausgabegruppe == null)
    {
      result.addProblem(new MappingProblem(MappingProblem.ERROR, metaMapping, "Die Metadatenbeschreibung enthält keine Nachrichtausgabebruppe."));
    }
    else
    {
      FieldSetBinding fieldSetBinding = metaMapping.getMessageBinding();
      if(fieldSetBinding == null)
      {
        result.addProblem(new MappingProblem(MappingProblem.ERROR, metaMapping, "Das Mapping enthält keine Nachrichtenebene."));
      }
      else
      {
        checkSDFMetaAusgabegruppe(result, ausgabegruppe, fieldSetBinding);
      }
    }
  }

  /**
   * Looks up each reference of the level by name with BindingHelper.getBindingById. A missing
   * binding and one of the wrong kind give the same error, since instanceof is false for null. Art
   * 1 is treated as a field, and every other Art value is treated as a group and cast to
   * MetaSDFMetaMerkmalsgruppe.
   */
  private void checkSDFMetaAusgabegruppe(MappingCheckResult result, MetaSDFMetaAusgabegruppe ausgabegruppe, FieldSetBinding fieldSetBinding)
  {
    Binding binding;
    for(Iterator it = ausgabegruppe.getSDFMetaFeldReferenzen(); it.hasNext();)
    {
      // Binding suchen
      MetaSDFMetaFeldReferenz reference = (MetaSDFMetaFeldReferenz)it.next();
      if(reference.getArt() == 1)
      {
        MetaSDFMetaMerkmal merkmal = (MetaSDFMetaMerkmal)reference.getKlasse();
        String name = merkmal.getName();
        binding = BindingHelper.getBindingById(fieldSetBinding, name);
        if(!(binding instanceof FieldBinding))
        {
          result.addProblem(new MappingProblem(MappingProblem.ERROR, fieldSetBinding, "Nicht gemapptes Feld '" + name + "'."));
        }
      }
      else
      {
        MetaSDFMetaMerkmalsgruppe merkmalsGruppe = (MetaSDFMetaMerkmalsgruppe)reference.getKlasse();
        String name = merkmalsGruppe.getName();
        binding = BindingHelper.getBindingById(fieldSetBinding, name);
        if(!(binding instanceof FieldGroupBinding))
        {
          result.addProblem(new MappingProblem(MappingProblem.ERROR, fieldSetBinding, "Nicht gemappte Merkmalsgruppe '" + name + "'."));
        }
        else
        {
          // Only groups that are mapped with the right type are searched further.
          checkSDFMerkmalsgruppe(result, merkmalsGruppe, (FieldGroupBinding)binding);
        }
      }
    }
  }

  /**
   * Applies the same rules one level down and recurses for each nested group, so the depth follows
   * the description. Errors are attached to this group binding rather than to the whole level.
   */
  private void checkSDFMerkmalsgruppe(MappingCheckResult result, MetaSDFMetaMerkmalsgruppe merkmalsGruppe, FieldGroupBinding fieldGroupBinding)
  {
    Binding binding;
    for(Iterator it = merkmalsGruppe.getSDFMetaFeldReferenzen(); it.hasNext();)
    {
      // Binding suchen
      MetaSDFMetaFeldReferenz reference = (MetaSDFMetaFeldReferenz)it.next();
      if(reference.getArt() == 1)
      {
        MetaSDFMetaMerkmal merkmal = (MetaSDFMetaMerkmal)reference.getKlasse();
        String name = merkmal.getName();
        binding = BindingHelper.getBindingById(fieldGroupBinding, name);
        if(!(binding instanceof FieldBinding))
        {
          result.addProblem(new MappingProblem(MappingProblem.ERROR, fieldGroupBinding, "Nicht gemapptes Feld '" + name + "'."));
        }
      }
      else
      {
        MetaSDFMetaMerkmalsgruppe subMerkmalsGruppe = (MetaSDFMetaMerkmalsgruppe)reference.getKlasse();
        String name = subMerkmalsGruppe.getName();
        binding = BindingHelper.getBindingById(fieldGroupBinding, name);
        if(!(binding instanceof FieldGroupBinding))
        {
          result.addProblem(new MappingProblem(MappingProblem.ERROR, fieldGroupBinding, "Nicht gemappte Merkmalsgruppe '" + name + "'."));
        }
        else
        {
          checkSDFMerkmalsgruppe(result, subMerkmalsGruppe, (FieldGroupBinding)binding);
        }
      }
    }
  }
}
