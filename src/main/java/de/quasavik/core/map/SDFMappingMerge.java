package de.quasavik.core.map;

import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;

/**
 * Diese Klasse erzeugt ein neues Mapping für ein SDF-Metadokument und übernimmt bereits eingestellte Werte aus
 * einem alten Mapping.
 *
 */
public class SDFMappingMerge extends MappingMerge {

	/**
	 * Erzeugt auf die oben beschriebene Weise ein Mapping mit den Feldern aus dem SDF-Metadokument, ohne die
	 * Positionen neu zu berechnen.
	 *
	 * @param survey Die SDF-Erhebungsbeschreibung
	 * @param oldMapping Das bisherige Mapping
	 * @return Das aktualisierte Mapping inkl. der Werte aus der alten Mappingversion
	 */
	public Mapping getMergedMapping(MetaErhebungsbeschreibung survey, Mapping oldMapping) {
		// Keeps the positions produced by the builder and does not recompute them.
		return getMergedMapping(survey, oldMapping, false);
	}

	/**
	 * Erzeugt auf die oben beschriebene Weise ein Mapping mit den Feldern aus dem SDF-Metadokument. Benutzerspezifischer
	 * Name und Erstellungsdatum werden aus dem alten Mapping übernommen.
	 *
	 * @param survey Die SDF-Erhebungsbeschreibung
	 * @param oldMapping Das bisherige Mapping
	 * @param computePositions Wenn true, werden die Positionen der Bindings neu berechnet
	 * @return Das aktualisierte Mapping inkl. der Werte aus der alten Mappingversion
	 */	
	public Mapping getMergedMapping(MetaErhebungsbeschreibung survey, Mapping oldMapping, boolean computePositions) {
		MappingBuilder builder = new MappingBuilder();

		// The new structure is built with the old mapping's help-feature configuration; oldMapping
		// must not be null.
		Mapping newMapping = builder.build(survey, oldMapping.getHelpFeatureConfig(), computePositions);
		newMapping.setCustomName(oldMapping.getCustomName());
		newMapping.setCreationDate(oldMapping.getCreationDate());

		// Runs after the build and after the name and date have been copied, so old values are
		// applied to the freshly built structure.
		mergeBindingGroupElements(newMapping, oldMapping);

		return newMapping;
	}

}
