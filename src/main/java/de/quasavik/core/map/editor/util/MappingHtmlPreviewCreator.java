package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.editor.MappingEditor;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.HelpFeatureBinding;
import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.quasavik.core.map.model.SelectorBinding;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Die Klasse MappingHtmlPreviewCreator erzeugt aus einem Mapping-Objekt ein HTML-Dokument mit
 * einer Tabellendarstellung der CSV-Satzbeschreibungen des Mapping-Objekts. Die Tabelle
 * enthält die Inhalte der Dateneingabespalten.
 *
 * @see de.quasavik.core.map.Mapping
 * 
 */
public class MappingHtmlPreviewCreator extends HtmlPreviewCreator
  {

  /**
   * Das Mapping, für das die HTML-Darstellung erzeugt werden soll. 
   */
  private Mapping mapping;

  /**
   * Erzeugt einen neuen MappingHtmlPreviewCreator für das angegebene Mapping.
   * 
   * @param writer Schreibpuffer für die Ausgabe.
   * @param mapping Mapping, für das HTML-Darstellung erzeugt werden soll.
   * 
   * @see Mapping
   */
  public MappingHtmlPreviewCreator(Writer writer, Mapping mapping)
    {
    // The writer is kept by the superclass and is neither flushed nor closed by this class.
    super(writer);
    this.mapping = mapping;
    }

  /**
   * Führt die Erzeugung der HTML-Darstellung aus.
   */
  public void run()
    {
    try
      {
      createHtml();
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
  private void createHtml() throws IOException
    {
    // Header schreiben
    writer.write("<html><body style=\"font-family:Arial; font-size:11pt; padding: 5px;\">");

    // Hilfsmerkmale suchen und merken
    List helpFeatures = new ArrayList(); // enthält die Bindungen mit Hilfsmerkmalen
    // -1 means no position has been seen yet. It stays -1 when no binding of this kind has a
    // position above 0.
    int maxHelpFeaturesPos = -1; // letze belegte CSV-Position der Hilfsmerkmale
    List selectors = new ArrayList(); // enhält die Bindungen mit Selektoren
    int maxSelectorsPos = -1; // letze belegte CSV-Position der Selektoren
    Iterator iterator = mapping.getBindings();
    Binding binding;
    while (iterator.hasNext())
      {
      binding = (Binding) iterator.next();
      if (binding instanceof HelpFeatureBinding)
        {
        Integer position = ((HelpFeatureBinding) binding).getPosition();
        // A binding with no position, or with a position of 0 or below, takes no CSV column. It is
        // left out of both the list and the maximum.
        if (position != null && position.intValue() > 0)
          {
          helpFeatures.add(binding);
          if (position.intValue() > maxHelpFeaturesPos)
            maxHelpFeaturesPos = position.intValue();
          }
        }
      else if (binding instanceof SelectorBinding)
        {
        Integer position = ((SelectorBinding) binding).getPosition();
        if (position != null && position.intValue() > 0)
          {
          selectors.add(binding);
          if (position.intValue() > maxSelectorsPos)
            maxSelectorsPos = position.intValue();
          }
        }
      }

    // Hilfsmerkmal-Zeile schreiben
    HelpFeatureConfigValue helpFeatureConfig = mapping.getHelpFeatureConfig();
    // The help-feature row is written once, before all records. Whether help features also appear
    // in each record is decided separately in createSatzRecord, and both settings can be on at the
    // same time.
    if (helpFeatureConfig.isSeparateRow())
      writeHelpFeatures(helpFeatures, maxHelpFeaturesPos);

    // Satzzeilen schreiben
    iterator = mapping.getBindings();
    while (iterator.hasNext())
      {
      binding = (Binding) iterator.next();
      if (binding instanceof FieldSetBinding)
        {
        FieldSetBinding fieldSetBinding = (FieldSetBinding) binding;
        // Satzname schreiben
        writer.write("<p style=\"padding: 5px;\">");
        writer.write("Satz <b>" + MappingEditor.cvrtHtml(fieldSetBinding.getId()) + "</b>");
        writer.write("</p>");

        writer.write("<table cellpadding=\"5px\" cellspacing=\"0\" border=\"0\"><tr>");
        Object[] record = createSatzRecord(
          fieldSetBinding, helpFeatures, maxHelpFeaturesPos, selectors, maxSelectorsPos);
        // When no column is occupied the table still gets an empty row, so every record name is
        // followed by a table.
        if (record != null)
          {
          writeHtmlTableColumns(writer, record, EVEN_BG_COLOR, ODD_BG_COLOR);
          }
        writer.write("</tr>");
        writer.write("</table>");
        }
      }

    // Abschluss schreiben
    writer.write("</body></html>");
    }

  /**
   * Erzeugt die HTML-Darstellung der Hilfsmerkmale.
   * 
   * @param helpFeatures zu schreibende Hilfsmerkmal-Bindungen
   * @param maxHelpFeaturesPos maximale CSV-Spalte, in die ein Hilfsmerkmal geschrieben wird
   */
  private void writeHelpFeatures(List helpFeatures, int maxHelpFeaturesPos) throws IOException
    {
    writer.write("<p style=\"padding: 5px;\">");
    writer.write("Hilfsmerkmale");
    writer.write("</p>");

    writer.write("<table cellpadding=\"5px\" cellspacing=\"0\" border=\"0\"><tr>");
    if (helpFeatures.size() > 0)
      {
      // The array length equals the highest help-feature position: positions 2 and 5 give 5
      // columns. Only positions above 0 are collected, so the length is at least 1 here.
      Object[] record = new Object[maxHelpFeaturesPos];
      fillForFieldBindings(record, helpFeatures);
      writeHtmlTableColumns(writer, record, EVEN_BG_COLOR, ODD_BG_COLOR);
      }
    writer.write("</tr>");
    writer.write("</table>");
    }

  /**
   * Erzeugt den Inhalt des CSV-Satzes auf Basis der übergebenen Satzbindung.
   * 
   * @param fieldSetBinding Bindung auf einen FeldSet, für den der CSV-Satz erzeugt werden soll
   * @param helpFeatures Liste mit Bindungen auf Hilfsmerkmale
   * @param maxHelpFeaturesPos CSV-Position des durch Bindungen belegten Hilfsmerkmales
   *   mit der größten Position
   * @param selectors Liste mit Bindungen auf Selektoren
   * @param maxSelectorsPos CSV-Position des durch Bindungen belegten Selektors
   *   mit der größten Position 
   * 
   * @return Objektinhalt des CSV-Record oder null, wenn keine Spalte belegt ist
   */
  protected Object[] createSatzRecord(
    FieldSetBinding fieldSetBinding, List helpFeatures, int maxHelpFeaturesPos,
    List selectors, int maxSelectorsPos)
    {
    // Anzahl der benötigten CSV-Spalten holen
    int maxPos = -1;
    // null means no CSV position was computed for this record. In that case only help features and
    // selectors can set the width.
    Integer lastSatzPos = BindingHelper.getLastCalculatedCsvPosition(fieldSetBinding);
    if (lastSatzPos != null)
      maxPos = lastSatzPos.intValue();
    HelpFeatureConfigValue helpFeatureConfig = mapping.getHelpFeatureConfig();
    // Help features widen the record only when they are repeated in every record.
    if (helpFeatureConfig.isEachRecord())
      {
      if (helpFeatures.size() > 0)
        {
        if (maxHelpFeaturesPos > maxPos)
          maxPos = maxHelpFeaturesPos;
        }
      }
    if (selectors.size() > 0)
      {
      if (maxSelectorsPos > maxPos)
        maxPos = maxSelectorsPos;
      }
    Object[] record = null;
    // When nothing is occupied (maxPos 0 or -1), the result is null rather than an empty array.
    if (maxPos > 0)
      {
      // Einträge für alle Spalten bis zur letzten belegten CSV-Position anlegen
      record = new Object[maxPos];

      // Hilfsmerkmale eintragen
      if (helpFeatureConfig.isEachRecord())
        {
        if (helpFeatures.size() > 0)
          fillForFieldBindings(record, helpFeatures);
        }

      // Selektoren eintragen
      if (selectors.size() > 0)
        fillForFieldBindings(record, selectors);

      // Feldsatzdaten eintragen
      if (lastSatzPos != null)
        fillForFieldSet(record, fieldSetBinding);
      }
    return record;
    }

  }
