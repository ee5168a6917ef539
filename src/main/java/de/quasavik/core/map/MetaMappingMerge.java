package de.quasavik.core.map;

import de.quasavik.core.map.model.MetaMapping;
import de.quasavik.core.map.model.MetaMappingBuilder;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;

/**
 * Aktualisiert ein Mapping-Meta-Modell mit den Daten einer neuen Metadatenbeschreibung.
 */
public class MetaMappingMerge extends MappingMerge
{
  /**
   * The structure comes entirely from the new description. The old mapping contributes only its
   * custom name, its creation date and the merged binding settings.
   */
  public MetaMapping getMergedMapping(MetaSDFMetabeschreibung metaBeschreibung, MetaMapping oldMapping)
  {
    // Neues Mapping
    MetaMappingBuilder builder = new MetaMappingBuilder();
    MetaMapping newMapping = builder.build(metaBeschreibung, false);

    // Name und Datum von altem Mapping übernehmen
    newMapping.setCustomName(oldMapping.getCustomName());
    // The original creation date is kept, not the time of the merge.
    newMapping.setCreationDate(oldMapping.getCreationDate());

    // Benutzereinstellungen mergen
    mergeBindingGroupElements(newMapping, oldMapping);

    return newMapping;
  }
}
