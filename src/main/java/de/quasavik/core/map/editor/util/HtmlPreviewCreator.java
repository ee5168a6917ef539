/*
 * Renders table columns as HTML cells for a preview: createRecordValue builds one cell per bound
 * field, and writeHtmlTableColumns streams a filled record, writing a placeholder cell for each
 * empty slot. Cells alternate background colours by their 1-based column number.
 */
package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.FieldBinding;

import java.io.IOException;
import java.io.Writer;

/**
 * Basisklasse für das Erzeugen von Tabellendarstellungen als HTML Vorschau.
 * 
 */
public abstract class HtmlPreviewCreator extends AbstractTableCreator 
{
	protected static final String EVEN_BG_COLOR = "#f0f0f0";
	protected static final String ODD_BG_COLOR = "#e0e0e0";
	
	protected Writer writer;

	/**
	 * Konstruktor
	 * 
	 * @param writer
	 */
	public HtmlPreviewCreator( Writer writer ) {
		this.writer = writer;
	}
	
	protected Object createRecordValue( FieldBinding fieldBinding, int offset, String currentStructure ) {
		final StringBuffer buffer = new StringBuffer();
		// The column number is the field's 1-based position shifted by the group offset, e.g.
		// position 3 with offset 10 gives 13, an odd column, so ODD_BG_COLOR.
		final int position = fieldBinding.getPosition().intValue() + offset;
		buffer.append( "<td nowrap style=\"background-color: " +	( position % 2 == 0 ? EVEN_BG_COLOR : ODD_BG_COLOR ) + ";\">" +
			"<span style=\"color: gray;\">" );
		buffer.append( position );
		buffer.append( "</span>&nbsp;&nbsp;" );
		if( currentStructure != null && currentStructure.length() > 0 ) {
			buffer.append( currentStructure );
		}
		buffer.append( fieldBinding.getId() );
		buffer.append( "</td>" );
		return buffer.toString();
	}
	
	protected void writeHtmlTableColumns( Writer writer, Object[] record, String evenBackgroundColor, 
			String oddBackgroundColor ) throws IOException {
		Object html;
		int position;
		final int len = record.length;
		for( int i = 0; i < len; i++ ) {
			html = record[i];
			if( html == null ) {
				// Null slots are columns no binding filled; i + 1 restores the 1-based numbering
				// so parity and the shown number match cells from createRecordValue.
				position = i + 1;
				writer.write( 
					"<td nowrap style=\"background-color: " +	( position % 2 == 0 ? evenBackgroundColor : oddBackgroundColor ) + ";\">" +
					"<span style=\"color: gray;\">" );
				writer.write( String.valueOf( position ) );
				writer.write( "</span>&nbsp;&nbsp;&lt;undefiniert&gt;</td>" );
			}
			else {
				writer.write( html.toString() );
			}
		}
	}
}
