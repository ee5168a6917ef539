package de.quasavik.core.generator;

/**
 * Schnittstelle für Klassen, die Daten für Feld-Deskriptoren und
 * Struktur-Deskriptoren liefern.
 */
public interface DataProvider
{

  // --- ALLGEMEINE METHODEN --------------------------------------------

  /**
   * Ermittelt den Rohwert für einen Feld-Deskriptor.
   * 
   * @param field
   *          Deskriptor des Feldes, dessen Rohwert gesucht wird.
   * @return der gesuchte Rohwert.
   */
  String getFieldValue(FieldDescriptor field);

  /**
   * Liefert einen Datenprovider für eine Struktur.
   *
   * @param structure  Deskriptor der Struktur.
   * @return neuer oder bestehender Datenprovider für die Struktur
   *         oder {@code null} wenn nicht für das Element verfügbar.
   */
  DataProvider getDataProvider(StructureDescriptor structure);

  /**
   * Schließt die Verbindung zu den Daten.
   */
  void close();


} // interface DataProvider
