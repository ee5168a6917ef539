/*
 * Pairs a custom condition with the SDF element it was declared on, which is an output group or a
 * field group. CollectConditionInfoTraverser stores these pairs as the values of its map.
 */
package de.quasavik.core.generator.generation;

import de.statspez.sdf.generator.meta.MetaCustomSDFBedingung;
import de.statspez.sdf.generator.meta.SDFElement;

/**
 * speichert Infos über angefallene Bedingungen.
 */
public class ConditionInfo {
	private MetaCustomSDFBedingung condition;
	private SDFElement metaStatspezObjekt;
	
	public ConditionInfo(MetaCustomSDFBedingung condition, SDFElement metaStatspezObject) {
		this.condition = condition;
		this.metaStatspezObjekt = metaStatspezObject;
	}
	
	public MetaCustomSDFBedingung getCondition() {
		return this.condition;
	}
	
	public SDFElement getMetaStatspezObjekt() {
		return this.metaStatspezObjekt;
	}
}
