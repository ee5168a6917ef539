package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.model.BindingHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Basisklasse für das Erzeugen der verschiedenen Tabellendarstellungen:
 * - HTML Vorschau
 * - CSV Vorlage
 * 
 */
public abstract class AbstractTableCreator implements Runnable {

	/**
	 * Offsets are computed once per group binding and reused for every record this creator fills.
	 */
	private Map bindingGroupOffsetCache;
	
	/**
	 * protected Konstruktor
	 */
	protected AbstractTableCreator() {
		bindingGroupOffsetCache = new HashMap();
	}
	
	/**
	 * Sammelt die Bindings für die einzelnen Tabellenspalten in dem 
	 * übergebenen Object-Array ein.
	 * 
	 * @param record
	 * @param fieldBindings
	 */
	protected void fillForFieldBindings( Object[] record, List fieldBindings ) {
		Iterator it = fieldBindings.iterator();
		while( it.hasNext() ) {
			final FieldBinding fieldBinding = (FieldBinding)it.next();
			// Every binding here needs a non-null position from 1 to record.length. Position 1
			// maps to index 0.
			final int pos = fieldBinding.getPosition().intValue() - 1;
			record[pos] = createRecordValue( fieldBinding, 0, "" );
		}
	}
	
	/**
	 * Sammelt die Bindings für die einzelnen Tabellenspalten in dem 
	 * übergebenen Object-Array ein.
	 * 
	 * @param record
	 * @param fieldSetBinding
	 */
	protected void fillForFieldSet( Object[] record, FieldSetBinding fieldSetBinding ) {
		Binding binding;
		FieldBinding fieldBinding;
		Iterator it = fieldSetBinding.getBindings();
		while( it.hasNext() ) {
			binding = (Binding)it.next();
			if( binding instanceof FieldBinding ) {
				fieldBinding = (FieldBinding)binding; 
				final Integer position = fieldBinding.getPosition();
				if( ( position != null ) && ( position.intValue() > 0 ) ) {
					record[position.intValue() - 1] = createRecordValue( fieldBinding, 0, "" );
				}
			}
			else {
				if( binding instanceof FieldGroupBinding ) {
					fillForStructure( record, (FieldGroupBinding)binding, 0, "" );
				}
			}
		}
	}

	/**
	 * Sammelt die Bindings für die einzelnen Tabellenspalten in dem 
	 * übergebenen Object-Array ein.
	 * 
	 * @param record
	 * @param fieldGroupBinding
	 * @param offset
	 * @param parentStructure
	 */
	protected void fillForStructure( Object[] record, FieldGroupBinding fieldGroupBinding, 
		int offset, String parentStructure ) {
		Binding binding;
		Integer position;
		FieldBinding fieldBinding;
		Object value;
		int pos;
		
		final Integer quantity = fieldGroupBinding.getSize();
		Integer bindingGroupOffset = (Integer)this.bindingGroupOffsetCache.get( fieldGroupBinding );
		if( bindingGroupOffset == null ) {
			bindingGroupOffset = BindingHelper.getOffset( fieldGroupBinding );
			this.bindingGroupOffsetCache.put( fieldGroupBinding, bindingGroupOffset );
		}
		
		int len = 0;
		
		// A group whose offset is 0 is not expanded at all: len stays 0, so none of its fields or
		// nested groups get a column.
		if( bindingGroupOffset.intValue() != 0 ) {
			len = quantity.intValue();
		}
		
		String structure;
		for( int i = 0; i < len; i++ ) {
			structure = createStructure( parentStructure, fieldGroupBinding, len, i );
			
			Iterator iter = fieldGroupBinding.getBindings();
			while( iter.hasNext() ) {
				binding = (Binding)iter.next();
				if( binding instanceof FieldBinding ) {
					fieldBinding = (FieldBinding)binding;
					position = fieldBinding.getPosition();
					if( ( position != null ) && ( position.intValue() > 0 ) ) {
						value = createRecordValue( fieldBinding, offset, structure );
						// Positions are 1-based within the group. Position 3 at offset 10 lands at
						// index 12.
						pos = position.intValue() + offset - 1;
						record[pos] = value;
					}
				}
				else {
					if( binding instanceof FieldGroupBinding ) {
						// Nested groups inherit the current repetition's offset and structure, so
						// their columns move with the enclosing repetition.
						fillForStructure( record, (FieldGroupBinding)binding, offset, structure );
					}
				}
			}
			// Each repetition shifts later columns by the group offset. With offset 5 and size 3,
			// the repetitions add 0, 5 and 10. Offset is a local copy, so the caller's offset is
			// unchanged.
			offset += bindingGroupOffset.intValue();
		}
	}

	/**
	 * @param currentStructure
	 * @param fieldGroupBinding
	 * @param quantity
	 * @param index
	 */
	protected String createStructure( String currentStructure, 
		FieldGroupBinding fieldGroupBinding, int quantity, int index 
	) {
		// With parent "A.", id "G", quantity 3 and index 0 this gives "A.G[1].". With quantity 1
		// it gives "A.G." and no index.
		return currentStructure + fieldGroupBinding.getId() +
			( quantity > 1 ? '[' + Integer.toString( index + 1 ) + "]." : "." );
		
	}

	/**
	 * Erzeugt einen Wert für die Spalte des Binding-Feldes <code>fieldBinding</code>
	 * unter Berücksichtigung seines Offsets <code>offset</code> und der derzeitigen
	 * Struktur <code>currentStructure</code>. 
	 * 
	 * @param fieldBinding
	 * @param offset
	 * @param currentStructure
	 */
	protected abstract Object createRecordValue( FieldBinding fieldBinding, int offset, String currentStructure );

}
