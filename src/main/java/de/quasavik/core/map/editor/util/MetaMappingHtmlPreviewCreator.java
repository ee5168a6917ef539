package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.editor.MappingEditor;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.MetaMapping;

import java.io.IOException;
import java.io.Writer;

/**
 * Die Klasse MetaMappingHtmlPreviewCreator erzeugt aus einem MetaMapping-Objekt ein HTML-Dokument
 * mit einer Tabellendarstellung der CSV-Satzbeschreibungen des MetaMapping-Objekts. Die Tabelle
 * enthält die Inhalte der Dateneingabespalten.
 *
 * @see de.quasavik.core.map.model.MetaMapping
 * 
 */
public class MetaMappingHtmlPreviewCreator extends HtmlPreviewCreator
  {

  /**
   * Das MetaMapping, für das die HTML-Darstellung erzeugt werden soll. 
   */
  private MetaMapping metaMapping;

  /**
   * Erzeugt einen neuen MetaMappingHtmlPreviewCreator für das angegebene MetaMapping.
   * 
   * @param metaMapping MetaMapping, für das HTML-Darstellung erzeugt werden soll.
   * @param writer Schreibpuffer für die Ausgabe.
   * 
   * @see MetaMapping
   */
  public MetaMappingHtmlPreviewCreator(MetaMapping metaMapping, Writer writer)
    {
    super(writer);
    this.metaMapping = metaMapping;
    }

  /**
   * Führt die Erzeugung der HTML-Darstellung aus.
   */
  public void run()
    {
    try
      {
      writeHtml();
      }
    catch (IOException e)
      {
      // run declares no checked exceptions, so a write failure is rethrown unchecked with the
      // IOException as its cause.
      throw new RuntimeException(e);
      }
    }

  /**
   * Erzeugt den HTML-Code für die Vorschau. 
   */
  private void writeHtml() throws IOException
    {
    // Header schreiben
    writer.write("<html><body style=\"font-family:Arial; font-size:11pt; padding: 5px;\">");

    // Dokumentsatzbindung schreiben
    FieldSetBinding documentBinding = metaMapping.getDocumentBinding();
    // A missing document or message binding is skipped entirely, with no heading and no table.
    if (documentBinding != null)
      writeFieldSetBinding(documentBinding);

    // Meldungssatzbindung schreiben
    FieldSetBinding messageBinding = metaMapping.getMessageBinding();
    if (messageBinding != null)
      writeFieldSetBinding(messageBinding);

    // Abschluss schreiben
    writer.write("</body></html>");
    // The writer comes from the caller, so it is flushed here but not closed.
    writer.flush();
    }        

  /**
   * Schreibt die Daten des angegebenen Satzbindung in den Zielstream.
   * 
   * @param fieldSetBinding Satzbindung deren Inhalt geschrieben werden soll
   */
  private void writeFieldSetBinding(FieldSetBinding fieldSetBinding) throws IOException
    {
    // Satzname schreiben
    writer.write("<p style=\"padding: 5px;\">");
    writer.write("<b>" + MappingEditor.cvrtHtml(fieldSetBinding.getId()) + "</b>");
    writer.write("</p>");
    writer.write("<table cellpadding=\"5px\" cellspacing=\"0\" border=\"0\"><tr>");

    // Anzahl der benötigten CSV-Spalten holen
    Object[] record = null;
    Integer lastCsvPosition = BindingHelper.getLastCalculatedCsvPosition(fieldSetBinding);
    // The array length equals the last computed CSV position, so 6 gives six cells. null leaves
    // the table with one empty row.
    if (lastCsvPosition != null)
      record = new Object[lastCsvPosition.intValue()];

    // Feldsatzdaten eintragen
    if (record != null)
      {
      fillForFieldSet(record, fieldSetBinding);
      writeHtmlTableColumns(writer, record, EVEN_BG_COLOR, ODD_BG_COLOR);
      }

    // Footer schreiben
    writer.write("</tr>");
    writer.write("</table>");
    }  

  }
