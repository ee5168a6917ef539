package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.MetaMapping;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Die Klasse MetaMappingCsvTemplateCreator schreibt eine CSV-Beispieldatei mit CSV-Sätzen,
 * in die die Metasatzbindungen eingetragen wurden.
 *
 * @see de.quasavik.core.map.model.MetaMapping
 */
public class MetaMappingCsvTemplateCreator extends CsvTableCreator
  {

  /**
   * Mapping, für das die CSV-Datei erzeugt werden soll. 
   */
  private MetaMapping metaMapping;

  /**
   * CSV-Datei, in die das Mapping geschrieben werden soll. 
   */
  private File file;

  /**
   * Erzeugt einen neuen MetaMappingCsvTemplateCreator.
   * 
   * @param metaMapping {@link MetaMapping}, für das die CSV-Datei erzeugt werden soll.
   * @param file CSV-Datei, in die das MetaMapping geschrieben werden soll
   * @param encoding Name des Zeichensatzes, mit dem die Daten in die CSV-Datei geschrieben werden
   *   sollen, siehe {@link java.nio.charset.Charset} oder null, wenn der Standardzeichensatz
   *   verwendet werden soll
   * @param csvSeparator Trennzeichen zwischen den Spalten
   * @param csvQuote Begrenzungszeichen für Strings in CSV-Zeile
   */
  public MetaMappingCsvTemplateCreator(MetaMapping metaMapping, File file,
    String encoding, char csvSeparator, char csvQuote)
    {
    // The superclass keeps the encoding, and it is read below. null selects the platform default
    // charset.
    super(encoding, csvSeparator, csvQuote);
    this.metaMapping = metaMapping;
    this.file = file;
    }

  /**
   * Führt die Erzeugung der CSV-Datei aus.
   */
  public void run()
    {
    try
      {
      createTemplate();
      }
    catch (IOException e)
      {
      // run declares no checked exceptions, so a failure is rethrown unchecked with the
      // IOException as its cause.
      throw new RuntimeException(e);
      }
    }

  /**
   * Erzeugt die CSV-Datei.
   * 
   * @throws IOException wenn ein Fehler beim Erzeugen der Zieldatei aufgetreten ist
   */
  protected void createTemplate() throws IOException
    {
    FileOutputStream fOut = null;
    try
      {
      // Verzeichnis in dem die Zieldatei angelegt werden soll
      File directory = file.getParentFile();
      // getParentFile returns null for a bare file name. The file is then created relative to the
      // working directory and no directory is made.
      if (directory != null && !directory.isDirectory())
        {
        // mkdirs returns false on failure. The IOException is thrown before the target file is
        // opened.
        if (!directory.mkdirs())
          {
          throw new IOException(
            "Das Verzeichnis der Zieldatei existiert nicht und konnte nicht angelegt werden.");
          }
        }

      // Zieldatei anlegen
      fOut = new FileOutputStream(file);
      BufferedWriter writer;
      if (encoding != null)
        writer = new BufferedWriter(new OutputStreamWriter(fOut, encoding));
      else
        writer = new BufferedWriter(new OutputStreamWriter(fOut));

      // Dokumentsatz schreiben
      Object[] csvRecord;
      // The document record comes first, then one empty line, then the message record. The empty
      // line is written even when either record is null.
      csvRecord = createRecord(metaMapping.getDocumentBinding());
      if (csvRecord != null)
        writeCsvRecord(writer, csvRecord);

      // Leerzeile schreiben
      writer.newLine();

      // Meldungssatz schreiben
      csvRecord = createRecord(metaMapping.getMessageBinding());
      if (csvRecord != null)
        writeCsvRecord(writer, csvRecord);

      // Closing the BufferedWriter flushes it and also closes fOut. Setting fOut to null stops the
      // finally block from closing it a second time.
      writer.close();
      fOut = null;
      }
    finally
      {
      // Datei wieder schließen, falls noch offen
      if (fOut != null)
        try
          {
          // This is reached only after an exception. A failure while closing is ignored so that
          // the original exception propagates.
          fOut.close();
          }
        catch (Exception ex)
          {
          }
      }
    }

  /**
   * Erzeugt für die übergebene Bindung auf einen FeldSet eine Objektliste,
   * mit der ein CSV-Satz geschrieben werden kann. 
   * 
   * @param fieldSetBinding Bindung auf einen FeldSet, für den der CSV-Satz erzeugt werden soll
   * 
   * @return Objektinhalt des CSV-Record oder null, wenn keine CSV-Position berechnet wurde
   */
  private Object[] createRecord(FieldSetBinding fieldSetBinding)
    {
    Object[] record = null;

    // Anzahl der benötigten CSV-Spalten holen
    Integer lastCsvPosition = BindingHelper.getLastCalculatedCsvPosition(fieldSetBinding);
    // Without a computed last position nothing is written for this binding. Otherwise the array
    // length equals that position, so 4 gives 4 columns.
    if (lastCsvPosition != null)
      {
      // Einträge für alle Spalten bis zur letzten belegten CSV-Position anlegen
      record = new Object[lastCsvPosition.intValue()];

      // Feldsatzdaten eintragen
      fillForFieldSet(record, fieldSetBinding);
      }

    return record;
    }

  }
