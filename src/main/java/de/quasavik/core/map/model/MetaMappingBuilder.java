/*
 * Builds a MetaMapping from a parsed SDF meta description by walking it with an anonymous
 * traverser. The traverser tracks the binding group currently being filled. It switches to a new
 * field set for the document level and then for the message level. It descends into group
 * references by swapping the current group and restoring it afterwards. Each referenced feature
 * becomes a field binding in the current group, and positions are computed over the finished tree
 * unless the caller skips them.
 */
package de.quasavik.core.map.model;

import de.quasavik.core.map.BindingGroup;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.FieldSetBinding;
import de.statspez.sdf.generator.meta.SDFMetaStructureTraverser;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;

/**
 * Führt die Erzeugung eines Metadatenmappings anhand eines geparsten SDF-Meta-Meta-Modells durch.
 * 
 */
public class MetaMappingBuilder {
	
	/**
	 * Labels of the two top-level field sets that build attaches to the mapping as document and
	 * message binding.
	 */
	public final static String DOCUMENT_FIELD_SET_NAME = new String("Dokumentebene");
	public final static String MESSAGE_FIELD_SET_NAME = new String("Nachrichtenebene");
	
	public static final String META_DATEN_BINDING_NAME = "Metadaten";

	/**
	 * Erstellt ein Metadatenmapping anhand der übergebenen SDF-Meta-Beschreibung
	 * 
	 * @param sdfMetaBeschreibung Die SDF-Meta-Beschreibung.
	 * @return Das Mapping.
	 * 
	 * @see #build(MetaSDFMetabeschreibung, boolean)
	 */
	public MetaMapping build(MetaSDFMetabeschreibung sdfMetaBeschreibung) {
		return build(sdfMetaBeschreibung, true);
	}
	
	/**
	 * Erstellt ein Metadatenmapping anhand der übergebenen SDF-Meta-Beschreibung unter Berücksichtigung
	 * des Flags computePositions.
	 * Ist das Flag nicht gesetzt, werden die konkreten Feldpositionen nicht berechnet.
	 * 
	 * @param sdfMetaBeschreibung Die SDF-Meta-Beschreibung.
	 * @param computePositions Flag (siehe Methodenbeschreibung).
	 * 
	 * @return Das erstellte Mapping.
	 */
	public MetaMapping build(MetaSDFMetabeschreibung sdfMetaBeschreibung, boolean computePositions) {
		// A null description yields null instead of a mapping.
		if (sdfMetaBeschreibung != null) {
			final MetaMapping mapping = new MetaMapping(sdfMetaBeschreibung.getProzedurCode(), META_DATEN_BINDING_NAME);
			mapping.setCustomName("Metadaten-MappingNeu");
			SDFMetaStructureTraverser traverser = new SDFMetaStructureTraverser() {
				
				private BindingGroup currentBindingGroup = mapping;
				
				public void visitSDFMetabeschreibung(MetaSDFMetabeschreibung metabeschreibung) {
					MetaSDFMetaAusgabegruppe documentAusgabegruppe = metabeschreibung.getDokumentAusgabegruppe();
					// Each field set is set on the mapping and made current before its output
					// group is visited, so the fields found there are added to it; the document
					// level is handled first.
					this.currentBindingGroup = new FieldSetBinding(DOCUMENT_FIELD_SET_NAME);
					mapping.setDocumentBinding((FieldSetBinding) currentBindingGroup);
					documentAusgabegruppe.accept(this);
					
					MetaSDFMetaAusgabegruppe messageAusgabegruppe = metabeschreibung.getNachrichtAusgabegruppe();
					this.currentBindingGroup = new FieldSetBinding(MESSAGE_FIELD_SET_NAME);
					mapping.setMessageBinding((FieldSetBinding) currentBindingGroup);
					messageAusgabegruppe.accept(this);
				}
				
				public void visitSDFMetaFeldReferenz(MetaSDFMetaFeldReferenz feldReferenz) {
					short art = feldReferenz.getArt();
					// Art 2: Verweis auf eine Merkmalsgruppe
					if (art == 2) {
						
						MetaSDFMetaMerkmalsgruppe merkmalsgruppe =
						(MetaSDFMetaMerkmalsgruppe) feldReferenz.getKlasse();
						FieldGroupBinding fieldGroupBinding = new FieldGroupBinding(merkmalsgruppe.getName());
						fieldGroupBinding.setSize(new Integer(1));
						
						currentBindingGroup.addBinding(fieldGroupBinding);
						
						// The group binding has already been added to the enclosing group. It now
						// becomes current while the inherited visit runs, so whatever that
						// traversal adds lands inside the group. Restoring the saved parent sends
						// later siblings back to the enclosing group.
						BindingGroup parentBindingGroup = this.currentBindingGroup;
						this.currentBindingGroup = fieldGroupBinding;
						super.visitSDFMetaFeldReferenz(feldReferenz);
						this.currentBindingGroup = parentBindingGroup;						
					}
					else {
						// Every other kind is read as a single feature and becomes a plain field
						// binding in the current group.
						MetaSDFMerkmal merkmal =
							(MetaSDFMerkmal) feldReferenz.getKlasse();
						FieldBinding fieldBinding = new FieldBinding(merkmal.getName());							
						currentBindingGroup.addBinding(fieldBinding);
					}
				}
			};
			
			sdfMetaBeschreibung.accept(traverser);
			
			// Runs only after the whole tree is built, so the position computation sees every
			// binding.
			if (computePositions) {
				BindingHelper.computePositions(mapping);
			}
			return mapping;
		}
		return null;
	}
}
