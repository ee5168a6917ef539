/*
 * Collects the conditions declared on an output group and on the field groups nested in it into a
 * map, keyed by the path of each condition's reference field. collectConditionInfo creates a new
 * map and starts the visit. Only field references of art 2, which are field groups, are followed.
 * mmgrStack holds the chain of enclosing groups that gives each key its prefix. Output group
 * conditions use the bare reference field as key, and a later condition with the same key replaces
 * the earlier one. Group conditions use the dotted group path plus the field, and the first one
 * found is kept.
 */
package de.quasavik.core.generator.generation;

import de.statspez.sdf.generator.meta.MetaCustomSDFBedingung;
import de.statspez.sdf.generator.meta.SDFElementVisitor;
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
import de.statspez.sdf.generator.meta.generated.MetaStatspezObjekt;
import de.statspez.sdf.generator.util.SDFUtil;
import de.werum.sis.meta.MetaElementInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * sammelt Informationen über SDF-Bedingungen.
 */
public class CollectConditionInfoTraverser implements SDFElementVisitor {
	private MetaSDFAusgabegruppe ausgabegruppe;
	private Map fieldConditions;
	/**
	 * The bottom of mmgrStack is the outermost group being visited. getMmgrHierarchy joins the
	 * names from bottom to top.
	 */
	protected Stack mmgrStack;
	
	public CollectConditionInfoTraverser(MetaSDFAusgabegruppe ausgabegruppe) {
		this.ausgabegruppe = ausgabegruppe;
		this.mmgrStack = new Stack();
	}

	/**
	 * The visit methods write into fieldConditions, which is null until this method sets it. The
	 * traversal must therefore start here, and each call returns a new map.
	 */
	public Map collectConditionInfo() {
		this.fieldConditions = new HashMap();
		this.ausgabegruppe.accept(this);
		return this.fieldConditions;
	}
	
	public void visitAuspraegung(MetaAuspraegung auspraegung) {
		// nothing to do
	}
	
	public void visitAuspraegungsgruppe(MetaAuspraegungsgruppe auspraegungsgruppe) {
		// nothing to do
	}
	
	public void visitAuspraegungsgruppeComps(MetaAuspraegungsgruppeComps auspraegungsgruppeComps) {
		// nothing to do
	}
	
	public void visitErhebungsbeschreibung(MetaErhebungsbeschreibung erhebungsbeschreibung) {
		// nothing to do
	}
	
	public void visitMerkmal(MetaMerkmal merkmal) {
		// nothing to do
	}
	
	public void visitSDFAusgabesatz(MetaSDFAusgabesatz ausgabesatz) {
		// nothing to do
	}

	public void visitSDFAusgabegruppe(MetaSDFAusgabegruppe ausgabegruppe) {
		Iterator conditions = ausgabegruppe.getSDFBedingungen();
		if (conditions != null) {
			while (conditions.hasNext()) {
				// Every condition is cast to MetaCustomSDFBedingung.
				MetaCustomSDFBedingung condition = (MetaCustomSDFBedingung)conditions.next();
				
				String bezugsfeld = SDFUtil.getReferenceField(condition.getBezugsfeld());
				ConditionInfo conditionInfo = new ConditionInfo(condition, ausgabegruppe);
				// On a duplicate reference field, put replaces the earlier ConditionInfo.
				this.fieldConditions.put(bezugsfeld, conditionInfo);
			}
		}

		// Field references are visited only after the output group's own conditions are stored.
		visitElements(ausgabegruppe.getSDFFeldReferenzen());
	}

	public void visitSDFFeldReferenz(MetaSDFFeldReferenz feldReferenz) {
		int art = feldReferenz.getArt();
		switch (art) {
			// Only field groups are followed, because fields carry no conditions for this visitor.
			// Every other art is ignored.
			case 2:
				// Merkmalsgruppe
				MetaStatspezObjekt metaStatspezObject = feldReferenz.getKlasse();
				metaStatspezObject.accept(this);
				break;
		}
	}

	public void visitSDFMerkmal(MetaSDFMerkmal merkmal) {
		// nothing to do
	}

	public void visitSDFMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe) {
		Iterator conditions = merkmalsgruppe.getSDFBedingungen();
		if (conditions != null) {
			while (conditions.hasNext()) {
				MetaCustomSDFBedingung condition = (MetaCustomSDFBedingung)conditions.next();
				
				String bezugsfeld = SDFUtil.getReferenceField(condition.getBezugsfeld());
				String stackPath = getMmgrHierarchy();
				
				// Example: with enclosing groups A and B, group C and reference field x, the key
				// is "A.B." + "C" + "." + "x", which gives "A.B.C.x". At top level the prefix is
				// empty, which gives "C.x".
				StringBuffer fieldPath = new StringBuffer(stackPath.length() + merkmalsgruppe.getName().length() + ".".length() + bezugsfeld.length());
				if (stackPath.length() > 0) {
					fieldPath.append(stackPath);
				}
				fieldPath.append(merkmalsgruppe.getName());
				fieldPath.append(".");
				fieldPath.append(bezugsfeld);
				String fieldPathStr = fieldPath.toString();

				// If the key already exists, the first condition stored for it is kept and later
				// ones are dropped.
				if (this.fieldConditions.containsKey(fieldPathStr) == false) {
					ConditionInfo conditionInfo = new ConditionInfo(condition, merkmalsgruppe);
					this.fieldConditions.put(fieldPathStr, conditionInfo);
				}
			}
		}

		// The group is pushed only after its own keys are built, which is why its name is appended
		// separately above. Nested groups then see it in their prefix.
		this.mmgrStack.push(merkmalsgruppe);

		visitElements(merkmalsgruppe.getSDFFeldReferenzen());

		this.mmgrStack.pop();
	}

	public void visitSDFBedingung(MetaSDFBedingung bedingung) {
		// nothing to do
	}

	/**
	 * Each name is followed by a dot, so the result is either empty or ends in ".".
	 */
	protected String getMmgrHierarchy() {
		StringBuffer buffer = new StringBuffer();
		int len = this.mmgrStack.size();
		for (int i=0; i < len; i++) {
			buffer.append(((MetaSDFMerkmalsgruppe)this.mmgrStack.get(i)).getName());
			buffer.append(".");
		}
		return buffer.toString();
	}

	protected void visitElements(Iterator it) {
		while (it.hasNext()) {
			MetaElementInterface e = (MetaElementInterface)it.next();

			if (e != null) {
				e.accept(this);
			}
		}
	}
}
