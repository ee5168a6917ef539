/*
 * Flattens one output record into the supplied map. The value of each non-selector field goes
 * under its path relative to the root. The index of each group instance goes under that instance's
 * path. The number of repetitions of each group goes under the enclosing path plus the group name
 * and "#anzahl". Field values are Strings or null, while indices and counts are Integers.
 */
package de.quasavik.core.generator.generation;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.generator.DataProvider;
import de.quasavik.core.generator.FieldDescriptor;
import de.quasavik.core.generator.StructureDescriptor;
import de.quasavik.core.map.BindingGroup;
import de.quasavik.core.map.FieldBinding;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaStatspezObjekt;

import java.util.Map;

/**
 * Sammelt Daten eines Ausgabesatzes in einer {@link Map} zusammen.
 */
public class CollectRecordDataTraverser extends AbstractSdfGeneratorTraverser {
	/**
	 * <b>WICHTIG:</b> enthält als Werte ausschließlich {@link String} und {@link Integer}!
	 */
	protected Map values;
	
	public CollectRecordDataTraverser(StructureDescriptor parentDescriptor, DataProvider dataProvider, BindingGroup mapping, Map values) {
		super(parentDescriptor, dataProvider, mapping);
		this.values = values;
	}
	
	protected boolean shouldEnterSdfFeldReferenz(MetaSDFFeldReferenz feldReferenz) {
		boolean shouldEnter = false;
		
		// Selector references are skipped. Every other reference is entered.
		if (feldReferenz.isIstSelektor() == false) {
			shouldEnter = true;
		}
		
		return shouldEnter;
	}
	
	protected void doVisitSDFMerkmal(MetaSDFMerkmal merkmal, StructureStackInfo stackInfo, FieldDescriptor mmDescriptor, FieldBinding fieldBinding) {
		DataProvider dataProvider = stackInfo.getDataProvider();

		String value = dataProvider.getFieldValue(mmDescriptor);

		// wenn ein default Wert im binding angegeben ist, so wird dieser verwendet
		if ((value == null) && (fieldBinding != null)) {
			// The binding's default value is used only when the provider returns null. Without a
			// mapping fieldBinding is null, so a null value is stored.
			value = fieldBinding.getDefaultValue();
		}

		String path = getSdfPathString(mmDescriptor);
		
		this.values.put(path, value);
	}
	
	protected void doEnterMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe, StructureStackInfo stackInfo, StructureDescriptor mmgrDescriptor) {
		// den Index der Merkmalsgruppe ablegen
		String path = getSdfPathString(mmgrDescriptor);
		Integer index = mmgrDescriptor.getIndex();
		// The base class always pushes an index before a group is visited, so a null index is a
		// broken precondition.
		Contract.verify(index != null, "index ist erforderlich");
		this.values.put(path, index);
	}
	
	protected void doLeaveMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe, StructureStackInfo stackInfo, StructureDescriptor mmgrDescriptor) {
		// nothing to do
	}

	protected void doHandleMerkmalsgruppeAnzahl(MetaSDFMerkmalsgruppe merkmalsgruppe, int anzahl) {
		super.doHandleMerkmalsgruppeAnzahl(merkmalsgruppe, anzahl);
		
		// This runs after the index loop, so the top of the structure stack is the level that
		// contains the group. Example: path "P" and group "G" give "P.G#anzahl", and an empty path
		// gives "G#anzahl".
		StructureDescriptor descriptor = getCurrentStackInfo().getStructureDescriptor();
		String stackPath = getSdfPathString(descriptor);
		StringBuffer path = new StringBuffer(stackPath.length() + ".".length() + merkmalsgruppe.getName().length() + "#anzahl".length());
		if (stackPath.length() > 0) {
			path.append(stackPath);
			path.append(".");
		}
		path.append(merkmalsgruppe.getName());
		path.append("#anzahl");
		this.values.put(path.toString(), new Integer(anzahl));
	}
	
	protected boolean shouldEnterSdfMerkmal(MetaSDFMerkmal merkmal) {
		return shouldEnterSdfMerkmalOrSdfMerkmalsgruppe(merkmal);
	}
	
	protected boolean shouldEnterSdfMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe) {
		return shouldEnterSdfMerkmalOrSdfMerkmalsgruppe(merkmalsgruppe);
	}
	
	/**
	 * Fields and groups share this hook. It accepts everything here, and subclasses can override
	 * it to filter both.
	 */
	protected boolean shouldEnterSdfMerkmalOrSdfMerkmalsgruppe(MetaStatspezObjekt metaStatspezObject) {
		return true;
	}
}
