/*
 * Writes CSV template rows whose cells name the bound fields of a mapping, either into one file or
 * as one file per record in a directory. createTemplate gathers help-feature and selector bindings
 * with positive positions and their largest positions, optionally writes a separate help-feature
 * row, then for each FieldSetBinding finds its output group, builds a row with createSatzRecord
 * and writes it. Each created file is appended to writtenFiles, which getWrittenFiles returns as
 * the same list.
 */
package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.HelpFeatureBinding;
import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.quasavik.core.map.model.SelectorBinding;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabesatz;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MappingCsvTemplateCreator extends CsvTableCreator {
	
	private Mapping mapping;
	private MetaErhebungsbeschreibung metaErhebungsbeschreibung;
	private File file;
	private boolean separateFiles;
	private List writtenFiles;
	
	public MappingCsvTemplateCreator( Mapping mapping, 
		MetaErhebungsbeschreibung metaErhebungsbeschreibung,
		File file, boolean separateFiles, 
		String encoding, char csvSeparator, char csvQuote 
	) {
		super( encoding, csvSeparator, csvQuote );
		
		this.mapping = mapping;
		this.metaErhebungsbeschreibung = metaErhebungsbeschreibung;
		this.file = file;
		this.separateFiles = separateFiles;
		this.writtenFiles = new ArrayList();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runnable.run cannot throw checked exceptions, so an IOException is wrapped in a
		// RuntimeException.
		try {
			createTemplate();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public List getWrittenFiles() {
		return this.writtenFiles;
	}
	
	protected void createTemplate() throws IOException {
		FileOutputStream fOut = null;
		try {
			// With separateFiles, file is the target directory; otherwise it is the single target
			// file and only its parent directory is created.
			if( separateFiles ) {
				if( !file.isDirectory() ) {
					if( !file.mkdirs() ) {
						throw new IOException( "Das Zielverzeichnis '" + 
							file.getAbsolutePath() + "' existiert nicht und konnte nicht angelegt werden." );
					}
				}
			}
			else {
				File directory = file.getParentFile();
				if( ( directory != null ) && ( !directory.isDirectory() ) ) {
					if( !directory.mkdirs() ) {
						throw new IOException( "Das Verzeichnis der Zieldatei '" + 
							file.getAbsolutePath() + "' existiert nicht und konnte nicht angelegt werden." );
					}
				}
			}
			
	
			List helpFeatures = new ArrayList();
			int maxHelpFeaturesPos = -1; 
			List selectors = new ArrayList();
			int maxSelectorsPos = -1;
			
			Binding binding;
			Iterator it = this.mapping.getBindings();
			while( it.hasNext() ) {
				binding = (Binding)it.next();
				if( binding instanceof HelpFeatureBinding ) {
					Integer position = ((HelpFeatureBinding)binding).getPosition();
					// Bindings without a positive position are left out, so the later array index
					// position - 1 is never negative.
					if( ( position != null ) && ( position.intValue() > 0 ) ) {
						helpFeatures.add( binding );
						if( position.intValue() > maxHelpFeaturesPos ) {
							maxHelpFeaturesPos = position.intValue();
						}
					}
				}
				else {
					if( binding instanceof SelectorBinding ) {
						Integer position = ((SelectorBinding)binding).getPosition();
						if( ( position != null ) && ( position.intValue() > 0 ) ) {
							selectors.add( binding );
							if( position.intValue() > maxSelectorsPos ) {
								maxSelectorsPos = position.intValue();
							}
						}
					}
				}
			}
			
			HelpFeatureConfigValue helpFeatureConfig = this.mapping.getHelpFeatureConfig();
			
			BufferedWriter writer = null;
			// A main file is opened when help features get their own row or everything goes into
			// one file; with separate files and no separate row, writer stays null until the first
			// record opens its own file.
			if( helpFeatureConfig.isSeparateRow() || ( !separateFiles ) ) {
				File mainOutputFile;
				if( separateFiles ) {
					mainOutputFile = new File( file, "Hilfsmerkmale.csv" );
				}
				else {
					mainOutputFile = file;
				}
				fOut = new FileOutputStream( mainOutputFile );
				this.writtenFiles.add( mainOutputFile );
				if( encoding != null ) {
					writer = new BufferedWriter( new OutputStreamWriter( fOut, encoding ) );
				}
				else {
					writer = new BufferedWriter( new OutputStreamWriter( fOut ) );
				}
			}
			if( helpFeatureConfig.isSeparateRow() ) {
				if( helpFeatures.size() > 0 ) {
					// The row is as long as the largest position, e.g. positions 2 and 5 give five
					// cells filled at indices 1 and 4; the other cells stay null and are written
					// as empty fields.
					Object[] csvRecord = new Object[maxHelpFeaturesPos];
					fillForFieldBindings( csvRecord, helpFeatures );
					writeCsvRecord( writer, csvRecord );
				}
				// In single-file mode the line is ended even when no help features were written,
				// so the first record row then starts on the second line.
				if( !separateFiles ) {
					writer.newLine();
				}
			}
			
			
			MetaSDFAusgabesatz ausgabesatz = this.metaErhebungsbeschreibung.getAusgabesatz();
			
			Object[] csvRecord;
			it = this.mapping.getBindings();
			int satzCounter = 0;
			while( it.hasNext() ) {
				binding = (Binding)it.next();
				if( binding instanceof FieldSetBinding ) {
					final FieldSetBinding fieldSetBinding = (FieldSetBinding)binding;
					
					MetaSDFAusgabegruppe ausgabegruppe = null;
					Iterator ausgabegruppenIt = ausgabesatz.getAusgabegruppen();
					while( ausgabegruppenIt.hasNext() ) {
						final MetaSDFAusgabegruppe tmp = (MetaSDFAusgabegruppe)ausgabegruppenIt.next();
						// Only groups with attribute data 1 whose name equals the field set id
						// match; without a match ausgabegruppe stays null and selectors fall back
						// to their ids.
						if( 1 == tmp.getAttributDaten() ) {
							if( tmp.getName().equals( fieldSetBinding.getId() ) ) {
								ausgabegruppe = tmp;
								break;
							}
						}
					}
					
					
					csvRecord = createSatzRecord( fieldSetBinding, ausgabegruppe,
						helpFeatures, maxHelpFeaturesPos, selectors, maxSelectorsPos );
					// A null row has no columns; it is skipped and does not advance satzCounter,
					// so file numbers count only written rows.
					if( csvRecord != null ) {
						satzCounter++;
						if( separateFiles ) {
							if( writer != null ) {
								// Closing the writer also closes fOut; clearing fOut keeps the
								// finally block from closing it again.
								writer.close(); 
								fOut = null;
							}
							
							// E.g. the second written row with id " Person " is named
							// "Satz_2_Person"; a blank or null id gives just "Satz_2".
							String satzName = "Satz_" + satzCounter;
							
							String id = fieldSetBinding.getId();
							if( id != null ) {
								id = id.trim();
							}
							if( id != null && id.length() > 0 ) {
								satzName += "_" + id;
							}
							
							File satzFile = getFile( satzName );
							fOut = new FileOutputStream( satzFile );
							this.writtenFiles.add( satzFile );
							if( encoding != null ) {
								writer = new BufferedWriter( new OutputStreamWriter( fOut, encoding ) );
							}
							else {
								writer = new BufferedWriter( new OutputStreamWriter( fOut ) );
							}
						}
						else {
							// Line breaks go between rows, so the file ends without one.
							if( satzCounter > 1 ) {
								writer.newLine();
							}
						}
						writeCsvRecord( writer, csvRecord );
					}
				}
			}
			
			if( writer != null ) {
				writer.close(); 
				fOut = null;
			}
		}
		finally {
			// fOut is still set here only when an exception left a stream open; errors while
			// closing are ignored so a pending exception is not replaced.
			if( fOut != null ) {
				try {
					fOut.close();
				} 
				catch( Exception exc ) {
				}
			}
		}
	}
	
	/**
	 * Erzeugt die Spalten eines CSV-Satzes für <code>fieldSetBinding</code>
	 * samt Hilfsmerkmalen und Selektoren; liefert <code>null</code>, wenn der
	 * Satz keine Spalten hat.
	 * 
	 * @param fieldSetBinding
	 * @param ausgabegruppe
	 * @param helpFeatures
	 * @param maxHelpFeaturesPos
	 * @param selectors
	 * @param maxSelectorsPos
	 */
	protected Object[] createSatzRecord( FieldSetBinding fieldSetBinding, 
		MetaSDFAusgabegruppe ausgabegruppe, List helpFeatures, 
		int maxHelpFeaturesPos, List selectors, int maxSelectorsPos 
	) {
		// The row length is the largest of the field set's last calculated CSV position, the
		// help-feature maximum when help features repeat in every record, and the selector
		// maximum, e.g. 8, 3 and 10 give ten cells.
		int maxPos = -1;
		
		final Integer lastSatzPos = BindingHelper.getLastCalculatedCsvPosition( fieldSetBinding );
		if( lastSatzPos != null ) {
			maxPos = lastSatzPos.intValue();
		}
		
		HelpFeatureConfigValue helpFeatureConfig = this.mapping.getHelpFeatureConfig();
		if( helpFeatureConfig.isEachRecord() && ( helpFeatures.size() > 0 ) ) {
			if( maxHelpFeaturesPos > maxPos ) {
				maxPos = maxHelpFeaturesPos;
			}
		}
		
		if( ( selectors.size() > 0 ) && ( maxSelectorsPos > maxPos ) ) {
			maxPos = maxSelectorsPos;
		}
		
		Object[] record = null;
		
		// Without any positive column there is no row, and null is returned.
		if( maxPos > 0 ) { 
			record = new Object[maxPos];
				
			// Fills run in this order, so a field-set binding overwrites a selector or help
			// feature at the same position.
			if( helpFeatureConfig.isEachRecord() && ( helpFeatures.size() > 0 ) ) {
				fillForFieldBindings( record, helpFeatures );  
			}
			
			if( selectors.size() > 0 ) {
				fillSelectors( record, selectors, ausgabegruppe );
			}
			
			if( lastSatzPos != null ) {
				fillForFieldSet( record, fieldSetBinding );
			}
		}
		
		return record;
	}
	
	
	protected void fillSelectors( Object[] record, List selectors, MetaSDFAusgabegruppe ausgabegruppe ) {
		Iterator it = selectors.iterator();
		while( it.hasNext() ) {
			final SelectorBinding selectorBinding = (SelectorBinding)it.next();
			final String id = selectorBinding.getId();
			// getPosition is non-null and positive here because createTemplate only collected such
			// selectors.
			final int pos = selectorBinding.getPosition().intValue() - 1;
			Object value = null;
			
			if( ausgabegruppe != null ) {
				Iterator references = ausgabegruppe.getSDFFeldReferenzen();
				MetaSDFFeldReferenz reference;
				while( references.hasNext() ) {
					reference = (MetaSDFFeldReferenz)references.next();
					if( reference.isIstSelektor() ) {
						// The value is the default of the first selector reference in the group
						// whose class name equals the selector id.
						if( reference.getKlasse().getName().equals( id ) ) {
							value = reference.getVorgabeWert();
							break;
						}
					}
				}
			}
			
			// Without a group, a matching reference or a default value, the cell shows the
			// selector id.
			if( value == null ) {
				value = selectorBinding.getId();
			}
			
			record[pos] = value;
		}
	}
	
	protected File getFile( String satzName ) {
		// Backslash, slash, colon, question mark, angle brackets and pipe become '_', so e.g.
		// "Satz_1_A/B" gives "Satz_1_A_B.csv" inside the target directory.
		satzName = satzName.replace( '\\', '_' );
		satzName = satzName.replace( '/', '_' );
		satzName = satzName.replace( ':', '_' );
		satzName = satzName.replace( '?', '_' );
		satzName = satzName.replace( '<', '_' );
		satzName = satzName.replace( '>', '_' );
		satzName = satzName.replace( '|', '_' );

		String satzFileName = satzName + ".csv";
		return new File( file, satzFileName );
	}
	
}
