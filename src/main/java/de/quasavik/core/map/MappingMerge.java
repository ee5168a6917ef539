package de.quasavik.core.map;

import de.quasavik.core.map.model.BindingHelper;

import java.util.Iterator;

/**
 * Klasse zum Mergen von Mappings eines bestimmten Typsystems.
 * Es werden gleichnamige Bindings jeweils vom gleichen Typ eines Mappings in das andere übernommen.
 * Die Ressource etc. wird ignoriert.
 * 
 */
public abstract class MappingMerge {

		/**
		 * Merge bindings of given BindingGroups.
		 * @param target TargetBindingGroup to merge source bindings into.
		 * @param source SourceBindingGroup to take the content from.
		 */
		protected void mergeBindingGroupElements(BindingGroup target, BindingGroup source) {

			// Only target bindings are visited. Source bindings with no matching id are never
			// added to the target.
			Iterator it = target.getBindings();
			while (it.hasNext()) {
				Binding targetBinding = (Binding) it.next();
				Binding sourceBinding = BindingHelper.getBindingById(source, targetBinding.getId());
				// The classes must match exactly, not merely by subtype. For example, a
				// SelectorBinding and a FieldBinding with the same id are left unmerged.
				if (sourceBinding == null 
						|| !sourceBinding.getClass().equals(targetBinding.getClass()) ) {
					continue;
				}

				// Merge coming binding in the old one.
				if (targetBinding instanceof FieldBinding) {
					mergeFieldBinding((FieldBinding) targetBinding, (FieldBinding) sourceBinding);
				} else if (targetBinding instanceof FieldGroupBinding) {
					mergeFieldGroupBinding((FieldGroupBinding) targetBinding,
							(FieldGroupBinding) sourceBinding);
				} else if (targetBinding instanceof FieldSetBinding) {
					mergeFieldSetBinding((FieldSetBinding) targetBinding,
							(FieldSetBinding) sourceBinding);
				} else {
					// Reached for a matched binding of any type other than the three handled
					// above.
					throw new IllegalStateException("Ungültiger Bindingtyp: "
							+ targetBinding.getClass().getName());
				}
			}
		}

		/**
		 * Merges two field bindings, retaining the Id but replacing everything else.
		 * @param b1 Target binding
		 * @param b2 Source binding
		 */
		protected void mergeFieldBinding(FieldBinding b1, FieldBinding b2) {
			// Source values overwrite unconditionally, so a null in the source clears the target's
			// value.
			b1.setCustomName(b2.getCustomName());
			b1.setDefaultValue(b2.getDefaultValue());
			b1.setPosition(b2.getPosition());
		}

		/**
		 * Merges two fieldset bindings, retaining the Id but replacing everything else.
		 * @param b1 Target binding
		 * @param b2 Source binding
		 */
		protected void mergeFieldSetBinding(FieldSetBinding b1, FieldSetBinding b2) {
			// A field set has no attributes of its own; only its children are merged.
			mergeBindingGroupElements(b1, b2);
		}

		/**
		 * Merges two fieldgroup bindings, retaining the Id but replacing everything else.
		 * @param b1 Target binding
		 * @param b2 Source binding
		 */
		protected void mergeFieldGroupBinding(FieldGroupBinding b1, FieldGroupBinding b2) {
			b1.setCustomName(b2.getCustomName());
			b1.setSize(b2.getSize());
			mergeBindingGroupElements(b1, b2);
		}


	
}
