package de.quasavik.core.generator;

/**
 * Basis-Schnittstelle für alle Deskriptor-Klassen.
 */
public interface Descriptor
{

  // --- NAMENSMETHODEN ------------------------

  /**
   * Liefert den Namen des Deskriptors, ohne Index-Angaben.
   */
  String getName();

  /**
   * Liefert einen benutzerdefinierten Namen für das Feld. Ist dieser Name nicht definiert, so ist der Wert {@code null}.
   */
  String getCustomName();
  
  // --- STRUKTUR-METHODEN ---------------------

  /**
   * Liefert den Eltern-Deskriptor dieses Elements. Handelt es sich um das Root-Element, so ist der Rückgabewert {@code null}.
   */
  StructureDescriptor getParent();
  
  // --- PFAD-METHODEN ---------------------

  /**
   * Ermittelt den Pfad in einem Array der Pfadelemente in der Reihenfolge:
   * <ol>
   * <li>Root</li>
   * <li>&nbsp;&nbsp;&nbsp;... (weitere Pfad-Elemente in weiteren Stufen)</li>
   * <li>Node (Eltern)</li>
   * <li>Element</li>
   * </ol>
   * @return Array der Pfad-Elemente. 
   */
  Descriptor[] getPath();

  
  /**
   * Ermittelt die Anzahl der Elemente im Pfad zum Root-Element.
   * @return Anzahl im Pfad.
   */
  int getPathLength();

  
  /**
   * Ermittelt den 'PathString' für einen Deskriptor.
   * @return der vollqualifizierte Name, in der Form 'name[0].subname'.
   */
  String getPathString();

  
} // interface Descriptor
