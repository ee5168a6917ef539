package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.FieldBinding;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Basisklasse für das Erzeugen von Tabellendarstellungen im CSV-Format.
 * 
 */
public abstract class CsvTableCreator extends AbstractTableCreator 
{
	protected String encoding;
	protected char csvSeparator;
	protected char csvQuote;

	protected CsvTableCreator( 
		String encoding, char csvSeparator, char csvQuote 
	) {
		super();
		this.encoding = encoding;
		this.csvSeparator = csvSeparator;
		this.csvQuote = csvQuote;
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
	protected Object createRecordValue( FieldBinding fieldBinding, int offset, String currentStructure ) {
		// Template cells hold column names, not data. "Gruppe[2]." plus id "Feld" gives
		// "Gruppe[2].Feld". The offset is not used.
		return ( currentStructure == null || currentStructure.length() <= 0 ) ?
			fieldBinding.getId() :
			currentStructure + fieldBinding.getId();
	}
	
	/**
	 * Schreibt den Inhalt des Arrays <code>csvRecord</code> in CSV-Format in 
	 * den Writer <code>writer</code>.
	 * 
	 * @param writer
	 * @param csvRecord
	 * @throws IOException
	 */
	protected void writeCsvRecord( BufferedWriter writer, Object[] csvRecord ) 
		throws IOException {
		final int len = csvRecord.length;
		Object objValue;
		String value;
		for( int i = 0; i < len; i++ ) {
			if( i > 0 ) {
				// No line break is written here. Callers add them between records.
				writer.write( this.csvSeparator );
			}
			objValue = ( csvRecord[i] );
			// A null cell writes nothing between the separators, which leaves an empty, unquoted
			// column.
			value = objValue != null ? objValue.toString() : null;
			if( value != null ) {
				writer.write( this.csvQuote );
				// Quote characters inside a value are doubled. With quote '"' the value a"b is
				// written as "a""b". Separators need no escaping, because every non-null value is
				// quoted.
				if( value.indexOf( this.csvQuote ) != -1 ) {
					final char[] chars = value.toCharArray();
					final int cLen = chars.length;
					char character;
					for( int c = 0; c < cLen; c++ ) {
						character = chars[c];
						if( character == csvQuote ){
							writer.write( this.csvQuote );
						}
						writer.write( character );
					}
				}
				else {
					writer.write( value );
				}
				writer.write( this.csvQuote );
			}
		}
	}

}
