package de.quasavik.core.map.model;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.BindingGroup;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.editor.util.BindedElementProvider;
import de.quasavik.core.resource.util.CommonResourceId;
import de.quasavik.core.resource.util.DatMlRawVersion;
import de.statspez.sdf.generator.meta.MetaCustomSDFFeldReferenz;
import de.statspez.sdf.generator.meta.SDFElement;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;
import de.statspez.sdf.generator.util.SDFUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * BindingHelper.java.
 * 
 * Hilfsklasse für verschiedene Ansichten des Mappings.
 * 
 * Enthält Methoden zum Hinzufügen von Positionen.
 * 
 */
public class BindingHelper {

  public final static String PATH_SEPARATOR = ".";
  private final static Integer ZERO = new Integer(0);
  

  /**
   * Setzt die Positionen aller Feldbindings der Hilfsmerkmale auf null.
   * Der Wert der Position stellt die Position dar, die ein Hilfsmerkmal lesend bzw. schreibend im
   * Lieferdokument einnimmt.
   *
   * @param mapping Ein Mapping.
   */
  public static void clearHelpFeaturePositions(Mapping mapping) {
    for (Iterator iter = mapping.getBindings(); iter.hasNext();) {
      Binding binding = (Binding) iter.next();
      if (binding instanceof HelpFeatureBinding) {
        ((HelpFeatureBinding) binding).setPosition(null);
      }
    }
  }
  
  /**
   * Nummeriert die Feldbindings in den FieldSetBindings des Metadaten-Mappings.
   * 
   * Generell starten die Positionen bei 1.
   *
   * @param metaMapping Ein Metadaten-Mapping.
   */
  public static void computePositions(MetaMapping metaMapping) {
    for (Iterator iter = metaMapping.getBindings(); iter.hasNext();) {
      Binding binding = (Binding) iter.next();
      if (binding instanceof FieldSetBinding) {
        FieldSetBinding fieldSetBinding = (FieldSetBinding) binding;
        // Metadata mappings have no help features or selectors, so each field set starts at 1.
        computePositions(fieldSetBinding, 1);
      }
    }
  }

  /**
   * Nummeriert die Feldbindings der Hilfsmerkmale und Selektoren des Mappings sowie die Feldbindings
   * in den FieldSetBindings.
   * Der Wert der Position stellt die Position dar, die ein Feld lesend bzw. schreibend im
   * Lieferdokument einnimmt.
   *
   * @param mapping Ein Mapping.
   */
  public static void computePositions(Mapping mapping) {
    HelpFeatureConfigValue helpFeatureConfig = mapping.getHelpFeatureConfig();
    int position = 1;

    // Zunächst eventuelle Positionen von Hilfsmerkmalen und Selektoren ermitteln.
    Binding binding;
    boolean selector = false;
    for (Iterator iter = mapping.getBindings(); iter.hasNext();) {
      binding = (Binding) iter.next();
      if (binding instanceof HelpFeatureBinding) {
        // Das Hilfsmerkmal steht *hinter* dem Selektor.
        if (selector) {
          // The order in mapping.getBindings() matters: all help features must come before the
          // first selector, otherwise numbering aborts here.
          throw new IllegalStateException("Hinter einem Selektor dürfen keine Hilfsmerkmale stehen.");
        }
        Integer positionInteger;
        // With the default-value setting, help features get a null position. That keeps them out
        // of the counting lists, which need a positive position.
        if (!helpFeatureConfig.isDefaultValue()) {
          // Nur nummerieren, wenn kein Vorgabewert verwendet wird.
          positionInteger = new Integer(position);
          position++;
        } else {
          positionInteger = null;
        }
        ((FieldBinding) binding).setPosition(positionInteger);
      } else if (binding instanceof SelectorBinding) {
        if (!selector) {
          // Stehen die Hilfsmerkmale in einer separaten Zeile, beginnen die Selektoren wieder bei 1.
          if (helpFeatureConfig.isSeparateRow()) {
            // In separate-row mode the help features use positions of their own row. The selectors
            // therefore restart, so help features 1, 2 are followed by selectors 1, 2, 3.
            position = 1;
          }
          selector = true;
        }
        ((SelectorBinding) binding).setPosition(new Integer(position));
        position++;
      }
    }
    // Dann Positionen der Felder in den FieldSetBindings ermitteln.
    // Ohne Selektoren und mit separater Zeile für Hilfsmerkmale beginnen sie wieder bei 1.
    if (!selector && helpFeatureConfig.isSeparateRow()) {
      position = 1;
    }
    // Every field set starts at the same position and the returned next position is ignored,
    // because each field set is its own record.
    for (Iterator iter = mapping.getBindings(); iter.hasNext();) {
      binding = (Binding) iter.next();
      if (binding instanceof FieldSetBinding) {
        FieldSetBinding fieldSetBinding = (FieldSetBinding) binding;
        // Jedes FieldSetBinding beginnt bei derselben Startposition.
        computePositions(fieldSetBinding, position);
      }
    }
  }

  /**
   * Nummeriert die Feldbindings unterhalb der übergebenen BindingGroup, rekursiv auch in FieldGroupBindings.
   * Der Wert der Position stellt die Position dar, die ein Feld lesend bzw. schreibend im
   * Lieferdokument einnimmt.
   *
   * @param bindingGroup Eine BindingGroup.
   * @param position Startposition.
   * @return Die nächste freie Position.
   */
  public static int computePositions(BindingGroup  bindingGroup, int position) {
    FieldBinding fieldBinding;
    for (Iterator iter = bindingGroup.getBindings(); iter.hasNext();) {
      Binding binding = (Binding) iter.next();
      if (binding instanceof FieldBinding) {
        fieldBinding = (FieldBinding) binding;
        fieldBinding.setPosition(new Integer(position));
        position++;
      } else if  (binding instanceof FieldGroupBinding) {
        FieldGroupBinding fieldGroupBinding = (FieldGroupBinding) binding;
        // Only the first occurrence of the group is numbered. The remaining repetitions just
        // reserve slots: a group starting at 5 with 3 fields and size 4 gets 5, 6, 7, and position
        // moves on to 5 + 3 * 4 = 17. With a size that is null or not positive, the group is
        // skipped and its fields keep whatever position they had before.
        if (fieldGroupBinding.getSize() != null && fieldGroupBinding.getSize().intValue() > 0) {
          // Breite eines Vorkommens mal Anzahl der Wiederholungen.
          position += (computePositions(fieldGroupBinding, position) - position) * fieldGroupBinding.getSize().intValue(); 
        }
      }
    }
    return position;
  }

  //----- End: Methoden für das Nummerieren der CSV-Positionen

  /**
   * Ermittelt die Namen aller Bindingeinträge im Pfad ab startIndex als durch PATH_SEPARATOR getrennten String.
   * 
   * @param binding
   * @param startIndex Index des ersten berücksichtigten Pfadeintrags.
   * @param usePrettyNames true für PrettyNames, sonst IDs.
   * @return String mit allen Pfadeinträgen getrennt durch PATH_SEPARATOR
   */
  public static final String getSubPathString(Binding binding, int startIndex, boolean usePrettyNames) {
    StringBuffer pathString = new StringBuffer();
    Binding pathElement;
    String elementName;

    Binding[] path = binding.getPath();
    int len = path.length;
    int lenMinus1 = len - 1;
    // A startIndex at or beyond the path length gives an empty string. The separator is only
    // placed between entries, never after the last one.
    for (int i = startIndex; i < len; i++) {
      pathElement = path[i];
      if (usePrettyNames) {
        elementName = pathElement.getPrettyName();
      } else {
        elementName = pathElement.getId();
      }
      pathString.append(elementName);
      if (i < lenMinus1) {
        pathString.append(PATH_SEPARATOR);
      }
    }
    return pathString.toString();
  }

  public static String getPrettyNamePathString(Binding binding) {
    return getSubPathString(binding, 0, true);
  }

  /**
   * Gibt das Binding mit übergebener ID zurück. Diese Methode sucht an der übergebenen BindingGroup nach dem Binding
   * und nicht in, in deren Elementen gekapselten FieldGroups etc.
   * 
   * Diese Suche wird same-case durchgeführt (Groß- und Kleinschreibung wird berücksichtigt).
   * 
   * Wenn es kein Binding mit gegebener ID gibt, wird null zurückgegeben, siehe getBindingByIdStrict !
   * 
   * @param bindingGroup
   * @param id
   * @return Gefundenes Binding oder null, falls es keines gibt.
   */
  public static Binding getBindingById(BindingGroup bindingGroup, String id) {
    Binding result = null;
    String checkId;
    Binding check;
    for (Iterator it = bindingGroup.getBindings(); it.hasNext(); ) {
      check = (Binding) it.next();
      checkId = check.getId();
      // Every binding in the group needs a non-null id. With duplicate ids the first match in
      // iteration order wins, and a null id argument finds nothing.
      if (checkId.equals(id)) {
        result = check;
        break;
      }
    }
    return result;
  }

  /**
   * Gibt das Binding mit übergebener ID zurück oder wirft eine IllegalStateException, falls es kein Binding mit der ID gibt.
   * Diese Methode sucht an der übergebenen BindingGroup nach dem Binding und nicht in, in deren Elementen
   * gekapselten FieldGroups etc.
   * 
   * Diese Suche wird same-case durchgeführt (Groß- und Kleinschreibung wird berücksichtigt).
   * 
   * @param bindingGroup
   * @param id
   * @return Gefundenes Binding.
   */
  public static Binding getBindingByIdStrict(BindingGroup bindingGroup, String id) {
    Binding result = getBindingById(bindingGroup, id); 
    if (result == null) {
      throw new IllegalStateException("Kein Binding mit ID '" + id + "' in BindingGroup '" + getPrettyNamePathString(bindingGroup)
                                      + "' vorhanden.");
    }
    return result;
  }

  /**
   * Gibt eine Liste aller positionierten HmmFieldBindings in der Reihenfolge der
   * Positionen zurück.
   *
   * @param mapping Ein Mapping.
   * @return Eine Liste der Feldbindings sortiert nach der Position.
   */
  public static List getAllCountingHmmFieldBindingsSorted(Mapping mapping) {
    List result = new ArrayList();
    addAllCountingHmmFieldBindings(mapping, result);
    // Collections.sort is stable, so bindings with equal positions keep the order in which they
    // were added.
    sortFieldBindingsByPosition(result);
    return result;
  }
    
  /**
   * Gibt eine Liste aller positionierten FieldBindings des übergebenen FieldSetBindings in der Reihenfolge 
   * der Positionen zurück. Auch die Selektoren und, falls konfiguriert, die Hilfsmerkmale werden berücksichtigt.
   *
   * @param mapping Ein Mapping.
   * @param record Das FieldSetBinding unterhalb dessen die FieldBindings der Merkmale liegen.
   * @return Eine Liste der Hilfs- und Merkmals-FieldBindings sortiert nach der Position.
   */
  public static List getAllCountingFieldBindingsSorted(Mapping mapping, FieldSetBinding record) {
    HelpFeatureConfigValue helpFeatureConfig = mapping.getHelpFeatureConfig();
    List result = new ArrayList();
    // Only with this setting do the help features share a row with every record, so they are
    // counted in each field set.
    if (helpFeatureConfig.isEachRecord()) {
      // Das Hilfsmerkmal wird auf jeder Zeile verwendet, deswegen ist es auch in allen Sätzen enthaltten.
      addAllCountingHmmFieldBindings(mapping, result);
    }
    // The order of adding matters for equal positions. In separate-row mode help feature 1 and
    // selector 1 can both be present, and the stable sort keeps the help feature first.
    addAllCountingSelectorFieldBindings(mapping, result);
    addAllCountingFieldBindings(record, result);
    sortFieldBindingsByPosition(result);
    return result;
  }

  /**
   * Gibt eine Liste aller positionierten FieldBindings des übergebenen FieldSetBindings in der Reihenfolge der
   * Positionen zurück.
   * 
   * Hilfsmerkmale werden dabei nicht berücksichtigt.
   *
   * @param fieldSet Das FieldSetBinding unterhalb dessen die FieldBindings der Merkmale liegen.
   * @return Eine Liste der FieldBindings sortiert nach der Position.
   */
  public static List getAllCountingFieldBindingsSorted(FieldSetBinding fieldSet) {
    List result = new ArrayList();
    addAllCountingFieldBindings(fieldSet, result);
    sortFieldBindingsByPosition(result);
    return result;
  }

  /**
   * Liest alle Feldbindings der Hilfsmerkmale des übergebenen Mappings.
   * 
   * Nur FieldBindings mit gesetzter und positiver Position werden berücksichtigt.
   * 
   * @param mapping Ein Mapping.
   * @param targetList Ziel-Liste.
   */
  private static void addAllCountingHmmFieldBindings(Mapping mapping, List targetList) {
    for (Iterator iter = mapping.getBindings(); iter.hasNext();) {
      Binding binding = (Binding) iter.next();
      if (binding instanceof HelpFeatureBinding) {
        HelpFeatureBinding helpFeatureBinding = (HelpFeatureBinding) binding;
        if (helpFeatureBinding.getPosition() != null && helpFeatureBinding.getPosition().intValue() > 0) {
          targetList.add(binding);
        }
      }
    }
  }

  /**
   * Liest alle Selektor-Feldbindings des übergebenen Mappings.
   * 
   * Nur FieldBindings mit gesetzter und positiver Position werden berücksichtigt.
   * 
   * @param mapping Ein Mapping.
   * @param targetList Ziel-Liste.
   */
  private static void addAllCountingSelectorFieldBindings(Mapping mapping, List targetList) {
    for (Iterator iter = mapping.getBindings(); iter.hasNext();) {
      Binding binding = (Binding) iter.next();
      if (binding instanceof SelectorBinding) {
        SelectorBinding selectorBinding = (SelectorBinding) binding;
        if (selectorBinding.getPosition() != null && selectorBinding.getPosition().intValue() > 0) {
          targetList.add(binding);
        }
      }
    }
  }

  /**
   * Liest alle Feldbindings der übergebenen BindingGroup, rekursiv auch in FieldGroupBindings.
   * 
   * Nur FieldBindings mit gesetzter Position werden berücksichtigt.
   * 
   * @param bindingGroup Eine BindingGroup.
   * @param targetList Ziel-Liste.
   */
  private static void addAllCountingFieldBindings(BindingGroup bindingGroup, List targetList) {
    for (Iterator iter = bindingGroup.getBindings(); iter.hasNext();) {
      Binding binding = (Binding) iter.next();
      if (binding instanceof FieldBinding) {
        // Unlike help features and selectors, any non-null position counts here, including 0.
        // Groups with a null or non-positive size are skipped, matching computePositions.
        if (((FieldBinding) binding).getPosition() != null) {
          targetList.add(binding);
        }
      } else if (binding instanceof FieldGroupBinding) {
        FieldGroupBinding fieldGroupBinding = (FieldGroupBinding) binding;
        if (fieldGroupBinding.getSize() != null && fieldGroupBinding.getSize().intValue() > 0) {
          addAllCountingFieldBindings(fieldGroupBinding, targetList);
        }
      }
    }
  }
  
  /**
   * Sortiert die übergebene Liste von Feldbndings nach der Position.
   *
   * @param fieldBindingList Eine Liste von FieldBindings, insbes. deren Position nicht Null sein darf.
   */
  private static void sortFieldBindingsByPosition(List fieldBindingList) {
    // Every entry must have a non-null position, which the addAll methods guarantee by filtering
    // before the sort.
    Collections.sort(fieldBindingList, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        // NullPointerException, wenn in einem Eintrag keine Position gesetzt ist!
        return ((FieldBinding) o1).getPosition().compareTo(((FieldBinding) o2).getPosition());
      }
    });
  }


  //----- Begin: Methoden für das Ermitteln der CSV-Positionen

  /**
   * Ermittelt die im übergebenen FieldSetBinding größte vergebene Position.
   * Es wird der Binding-Baum bis zu den Blättern durchsucht.
   * 
   * Betrachtet werden hier alle Elemente des FieldSetBindings, also auch tief geschachtelte
   * Gruppen.
   * 
   * @param fieldSetBinding Startpunkt der Suche.
   * @return Die letzte vergebene Position (ggf null, ohne Position).
   */
  public static Integer getLastCalculatedCsvPosition(FieldSetBinding fieldSetBinding) {
    // Only a maximum above 0 is reported. Fields without a position, or with 0 or negative
    // positions, lead to a null result.
    int max = -1;
    
    Binding binding;
    FieldGroupBinding fieldGroupBinding;
    Integer position;
    for (Iterator it = fieldSetBinding.getBindings(); it.hasNext(); ) {
      binding = (Binding) it.next();
      if (binding instanceof FieldBinding) {
        position = ((FieldBinding) binding).getPosition();
        if (position != null && position.intValue() > max) {
          max = position.intValue();
        }
      } else if (binding instanceof FieldGroupBinding) {
        fieldGroupBinding = (FieldGroupBinding) binding;
        // For nested groups the maximum includes all of their repetitions.
        MinAndMax minAndMax = getFirstAndLastCalculatedCsvPosition(fieldGroupBinding);
        if (minAndMax != null) {
          int tmp = minAndMax.getMax();
          if (tmp > max) {
            max = tmp;
          }
        }
      }
    }
    
    Integer result = null;
    if (max > 0) {
      result = new Integer(max);
    }
    return result;
  }

  /**
   * Ermittelt die im übergebenen FieldGroupBinding verwendete erste und letzte CSV-Position.
   * Alle Wiederholungen des FieldGroupBindings werden einbezogen.
   * 
   * Die Rückgabe ist null, falls keine Positionen gesetzt sind.
   * 
   * @param fieldGroupBinding
   * @return Ein MinAndMax mit der ersten und letzten CSV-Position im FieldGroupBinding.
   */
  public static MinAndMax getFirstAndLastCalculatedCsvPosition(FieldGroupBinding fieldGroupBinding) {
    MinAndMax result = getMinAndMaxCsvPosition(fieldGroupBinding, null);
    // Both values still at their sentinels means no positioned field was found anywhere in the
    // group.
    if (result.getMin() == Integer.MAX_VALUE && result.getMax() == Integer.MIN_VALUE) {
      result = null;
    }
    return result;
  }

  /**
   * Ermittelt die im übergebenen FieldGroupBinding verwendete erste und letzte CSV-Position.
   * Es wird nur das erste Vorkommen des FieldGroupBindings einbezogen.
   * 
   * Die Rückgabe ist null, falls keine Positionen gesetzt sind.
   * 
   * @param fieldGroupBinding
   * @return Ein MinAndMax mit der ersten und letzten CSV-Position im FieldGroupBinding.
   */
  public static MinAndMax getFirstAndLastCalculatedCsvPositionForFirstIndex(FieldGroupBinding fieldGroupBinding) {
    MinAndMax result = getMinAndMaxCsvPosition(fieldGroupBinding, ZERO);
    if (result.getMin() == Integer.MAX_VALUE && result.getMax() == Integer.MIN_VALUE) {
      result = null;
    }
    return result;
  }

  /**
   * Ermittelt die Größe eines Vorkommens des übergebenen FieldGroupBindings (in Einträgen in der CSV-Zeile).
   * 
   * @param fieldGroupBinding
   * @return Die Anzahl der Einträge, 0 falls keine Positionen gesetzt sind.
   */
  public static Integer getOffset(FieldGroupBinding fieldGroupBinding) {
    Integer offset = null;
    MinAndMax minAndMax = getFirstAndLastCalculatedCsvPositionForFirstIndex(fieldGroupBinding);
    if (minAndMax != null) {
      // This is the width of one occurrence: first occurrence 10..12 gives 3.
      offset = new Integer(minAndMax.getMax() - minAndMax.getMin() + 1);
    } else {
      offset = ZERO;
    }
    return offset;
  }

  /**
   * Ermittelt die im übergebenen FieldGroupBinding verwendete erste und letzte CSV-Position und gibt
   * diese Werte in einem MinAndMax zurück. Ist innerhalb des FieldGroupBindings keine Position gesetzt,
   * so bleiben Min und Max ungültig.
   * 
   * @param fieldGroupBinding
   * @param index Der zu berücksichtigende Index oder null für alle Wiederholungen.
   * @return Ein MinAndMax mit der ersten und letzten CSV-Position im FieldGroupBinding.
   */
  private static MinAndMax getMinAndMaxCsvPosition(FieldGroupBinding fieldGroupBinding, Integer index) {
    MinAndMax minAndMax = new MinAndMax();
    
    Integer quantity = fieldGroupBinding.getSize();
    if (quantity != null && quantity.intValue() > 0) {
      // Unterelemente ermitteln und deren erste und letzte Positionen lesen.
      Binding binding;
      for (Iterator it = fieldGroupBinding.getBindings(); it.hasNext(); ) {
        binding = (Binding) it.next();
        if (binding instanceof FieldBinding) {
          Integer position = ((FieldBinding) binding).getPosition();
          if (position != null) {
            int pos = position.intValue();
            minAndMax.update(pos);
          }
        } else if (binding instanceof FieldGroupBinding) {
          // Rekursion für gekapselte FieldGroup einschließlich deren Wiederholungen.
          MinAndMax subMinAndMax = getMinAndMaxCsvPosition((FieldGroupBinding) binding, null);
          // Nested groups always count all of their own repetitions, even when the outer call asks
          // for a single index. A nested group without positions leaves the result unchanged.
          minAndMax.update(subMinAndMax);
        }
      }
      
      // Nun ist Min und Max für das erste Vorkommen der FieldGroup ermittelt.
      // Basierend auf den Wiederholungen der FieldGroup korrigieren wir das Max.
      int last = minAndMax.getMax();
      // If nothing below was positioned, min and max stay at their sentinels and no repetitions
      // are added.
      if (last != Integer.MIN_VALUE) {
        int len;
        if (index == null) {
          len = quantity.intValue();
        } else {
          // Nur die Vorkommen bis einschließlich index berücksichtigen.
          len = index.intValue() + 1;
        }
        // This extends max by the width of one occurrence times the extra repetitions. If the
        // first occurrence spans 10..12 with size 3 and index null, then len is 3, offset = 3 * 2
        // = 6 and max becomes 18. With index 0, len is 1 and max stays 12.
        int offset = (last - minAndMax.getMin() + 1) * (len - 1);
        last += offset;
        minAndMax.update(last);
      }
    }

    return minAndMax;
  }
    
  //----- End: Methoden für das Ermitteln der CSV-Positionen


  //----- Begin: Ermittlung der Informationen für einen Tooltip o.ä.
  
  /**
   * Erzeugt ein BindingInfo-Objekt für das übergebene Binding.
   * 
   * @param binding Das Binding für das das Objekt erzeugt werden soll.
   * @param bindedElementProvider Liefert das an das Binding gebundene SDF-Element.
   * @return Ein BindingInfo-Objekt mit den Daten des gebundenen SDF-Elements.
   */
  public static BindingInfo getBindingInfo(Binding binding, BindedElementProvider bindedElementProvider) {
    BindingInfo bindingInfo = new BindingInfo();
    
    // Name und Komponente im Mapping ermitteln.
    bindingInfo.setName(binding.getId());

    SDFElement sdfElement;
    if (binding instanceof Mapping) {
      bindingInfo.setType("Erhebung");
      // For a Mapping the provider is expected to return a MetaErhebungsbeschreibung, which this
      // cast relies on.
      MetaErhebungsbeschreibung surveyDefinition = (MetaErhebungsbeschreibung) bindedElementProvider.getBindedElement(binding);
      if (surveyDefinition.getBeschreibung() != null && surveyDefinition.getBeschreibung().length() > 0) {
        bindingInfo.setDescription(surveyDefinition.getBeschreibung());
      }
    } else  if (binding instanceof MetaMapping) {
      bindingInfo.setType("Metadatenbeschreibung ");
      MetaSDFMetabeschreibung metaDefinition = (MetaSDFMetabeschreibung) bindedElementProvider.getBindedElement(binding);
      String resourceId = metaDefinition.getProzedurCode();
      String datMlRawVersionResId = CommonResourceId.getDatMlRawVersion(resourceId);
      String prettyDatMlRawVersion = DatMlRawVersion.getPrettyDatMlRawVersionFromDatMlRawVerson(datMlRawVersionResId);
      bindingInfo.addAttribute(new BindingInfoAttribute("DatML/RAW-Version", prettyDatMlRawVersion));
    } else if (binding instanceof FieldSetBinding) {
      // Das gebundene Element kann null sein.
      bindingInfo.setType("Satz");
      sdfElement = bindedElementProvider.getBindedElement(binding);
      if (sdfElement != null) {
        if (sdfElement instanceof MetaSDFAusgabegruppe) {
          MetaSDFAusgabegruppe fieldSet = (MetaSDFAusgabegruppe) sdfElement;
          if (fieldSet.getBedingung() != null && fieldSet.getBedingung().length() > 0) {
            bindingInfo.addAttribute(new BindingInfoAttribute("Bedingung", fieldSet.getBedingung()));
          }
          StringBuffer selectors = new StringBuffer();
          // A field set without references is tolerated: a null iterator simply adds no selectors.
          for (Iterator references = fieldSet.getSDFFeldReferenzen(); references != null && references.hasNext(); ) {
            MetaCustomSDFFeldReferenz reference = (MetaCustomSDFFeldReferenz) references.next();
            if (reference.isIstSelektor()) {
              if (selectors.length() > 0) {
                selectors.append(", ");
              }
              selectors.append(reference.getReferenceName());
              selectors.append(" = ");
              selectors.append(reference.getVorgabeWert());
            }
          }
          if (selectors.length() > 0) {
            bindingInfo.addAttribute(new BindingInfoAttribute("Selektorbelegung", selectors.toString()));
          }
          int minOccurs = SDFUtil.getMinOccurs(fieldSet.getMinimaleAnzahl());
          // If getMinOccurs returns -1, the minimum attribute is left out. The maximum is always
          // shown.
          if (minOccurs != -1) {
            bindingInfo.addAttribute(new BindingInfoAttribute("Minimale Anzahl", "" + minOccurs));
          }
          bindingInfo.addAttribute(new BindingInfoAttribute("Maximale Anzahl", SDFUtil.getMaxOccursAsText(fieldSet.getMaximaleAnzahl())));
        } else  if (sdfElement instanceof MetaSDFMetaAusgabegruppe) {
          // A field set bound to a MetaSDFMetaAusgabegruppe is expected to sit directly under a
          // MetaMapping. It is matched against the document and message bindings by identity.
          MetaMapping metaMapping = (MetaMapping) binding.getParent();
          if (binding == metaMapping.getDocumentBinding()) {
            bindingInfo.setDescription("Die Metadaten des Dokuments.");
          } else if (binding == metaMapping.getMessageBinding()) {
            bindingInfo.setDescription("Die Metadaten einer Nachricht.");
          }
        }
      }
    } else if (binding instanceof FieldGroupBinding) {
      bindingInfo.setType("Merkmalsgruppe");
      sdfElement = bindedElementProvider.getBindedElement(binding);
      if (sdfElement != null) {
        if (sdfElement instanceof MetaSDFFeldReferenz) {
          MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) sdfElement;
          MetaSDFMerkmalsgruppe merkmalsgruppe = (MetaSDFMerkmalsgruppe) reference.getKlasse();
          if (merkmalsgruppe.getBeschreibung() != null && merkmalsgruppe.getBeschreibung().length() > 0) {
            bindingInfo.setDescription(merkmalsgruppe.getBeschreibung());
          }
          int minOccurs = SDFUtil.getMinOccurs(reference.getMinimaleAnzahl());
          if (minOccurs != -1) {
            bindingInfo.addAttribute(new BindingInfoAttribute("Minimale Anzahl", "" + minOccurs));
          }
          bindingInfo.addAttribute(new BindingInfoAttribute("Maximale Anzahl", SDFUtil.getMaxOccursAsText(reference.getMaximaleAnzahl())));
        } else if (sdfElement instanceof MetaSDFMetaFeldReferenz) {
          MetaSDFMetaFeldReferenz reference = (MetaSDFMetaFeldReferenz) sdfElement;
          MetaSDFMetaMerkmalsgruppe merkmalsgruppe = (MetaSDFMetaMerkmalsgruppe) reference.getKlasse();
          if (merkmalsgruppe.getBeschreibung() != null && merkmalsgruppe.getBeschreibung().length() > 0) {
            bindingInfo.setDescription(merkmalsgruppe.getBeschreibung());
          }
          // Only the value 2 is shown as "Ja"; every other value shows "Nein".
          bindingInfo.addAttribute(new BindingInfoAttribute("Angabe erforderlich", reference.getAttributRequired() == 2 ? "Ja" : "Nein"));
        }

        // CSV-Positon in der Gruppe ermitteln (erste und letzte CSV-Position).
        Integer quantity = ((FieldGroupBinding) binding).getSize();
        String first = "-";
        String last = "-";
        // The first and last positions stay "-" when the group has no positive size or none of its
        // fields is positioned.
        if (quantity != null && quantity.intValue() > 0) {
          MinAndMax minAndMax = getFirstAndLastCalculatedCsvPosition((FieldGroupBinding) binding);
          if (minAndMax != null) {
            first = String.valueOf(minAndMax.getMin());
            last = String.valueOf(minAndMax.getMax());
          }
        }
        bindingInfo.addAttribute(new BindingInfoAttribute("Erste CSV-Position", first));
        bindingInfo.addAttribute(new BindingInfoAttribute("Letzte CSV-Position", last));
      }
    } else if (binding instanceof FieldBinding) {
      if (binding instanceof SelectorBinding) {
        bindingInfo.setType("Selektor");
      } else {
        bindingInfo.setType("Merkmal");
      }
      sdfElement = bindedElementProvider.getBindedElement(binding);
      if (sdfElement != null) {
        MetaSDFMerkmal merkmal = null;
        if (sdfElement instanceof MetaSDFFeldReferenz) {
          merkmal = (MetaSDFMerkmal) ((MetaSDFFeldReferenz) sdfElement).getKlasse();
        } else if (sdfElement instanceof MetaSDFMetaFeldReferenz) {
          merkmal = (MetaSDFMerkmal) ((MetaSDFMetaFeldReferenz) sdfElement).getKlasse();
        } 
        if (merkmal != null) {
          if (merkmal.getBeschreibung() != null && merkmal.getBeschreibung().length() > 0) {
            bindingInfo.setDescription(merkmal.getBeschreibung());
          }
          bindingInfo.addAttribute(new BindingInfoAttribute("Typ", SDFUtil.getTypeAsText(merkmal.getTyp())));
          String format = SDFUtil.getFormatAsText(merkmal);
          if (format != null) {
            bindingInfo.addAttribute(new BindingInfoAttribute("Format", format));
          }
          String valueSpace = SDFUtil.getValueSpaceAsText(merkmal);
          if (valueSpace != null) {
            // The label for the value space depends on getWertTyp: 2 gives "Muster", 3 or 4 give
            // "Kategorie", and everything else gives "Wertebereich".
            if (merkmal.getWertTyp() == 2) {
              bindingInfo.addAttribute(new BindingInfoAttribute("Muster", valueSpace));
            } else if ((merkmal.getWertTyp() == 3) || (merkmal.getWertTyp() == 4)) {
              bindingInfo.addAttribute(new BindingInfoAttribute("Kategorie", valueSpace));
            } else {
              bindingInfo.addAttribute(new BindingInfoAttribute("Wertebereich", valueSpace));
            }
          }
        }
        if (sdfElement instanceof MetaSDFMetaFeldReferenz) {
          bindingInfo.addAttribute(new BindingInfoAttribute("Angabe erforderlich", 
                                      ((MetaSDFMetaFeldReferenz) sdfElement).getAttributRequired() == 2 ? "Ja" : "Nein"));
        }
        if (binding instanceof SelectorBinding && merkmal != null) {
          bindingInfo.setComment("Das Merkmal " + merkmal.getName() + " unterscheidet verschiedene Typen von "
                                 + "Datensätzen; in der elekronischen Erhebungsbeschreibung ist das Merkmal "
                                 + "mit dem passenden Wert vorbelegt und muß lediglich in das Lieferdokument übernommen werden.");
        }   
      }
    } else {
      bindingInfo.setType("Unbekannt");
      bindingInfo.setDescription("Keine Information zum ausgewählten Element vorhanden");
    } 
    return bindingInfo;
  }

//----- End: Ermittlung der Informationen für einen Tooltip o.ä.

  
  //----- Klassen --------------------------------------------  

  
  public static class MinAndMax {
    
    /**
     * These sentinels mark "nothing seen yet". The first update replaces both values, and callers
     * test for this state to detect an empty group.
     */
    private int min = Integer.MAX_VALUE;
    private int max = Integer.MIN_VALUE;
    
    protected MinAndMax() {
      // Ungültiges Min und Max.
    }
    
    public int getMin() {
      return min;
    }

    public int getMax() {
      return max;
    }
    
    protected void update(int value) {
      if (value < min) {
        min = value;
      }
      if (value > max) {
        max = value;
      }
    }
    
    /**
     * Merging an untouched MinAndMax changes nothing, because its sentinels never beat real
     * values.
     */
    protected void update(MinAndMax subMinAndMax) {
      if (subMinAndMax.min < min) {
        min = subMinAndMax.min;
      }
      if (subMinAndMax.max > max) {
        max = subMinAndMax.max;
      }
    }
    
  }

}
