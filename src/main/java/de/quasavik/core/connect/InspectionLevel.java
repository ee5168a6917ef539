package de.quasavik.core.connect;

/**
 * Dieses Aufzaehlung beschreibt, bis zu welchem Pruefschritt eine Datenlieferung geprueft wurde 
 * (oder geprueft werden soll).
 * Die Werte sind soweit nach Reihenfolge sortiert, so dass man von 
 * z.B. <code>InspectionLevel.AUTHORIZATION.compareTo(InspectionLevel.SEMANTICS) >= 0</code> 
 * darauf schliessen kann, dass die Datenlieferung mehr geprueft wurde.
 * 
 * @see de.quasavik.core.connect.document.DatMLResDocument#getInspectionLevel()
 * @see de.quasavik.core.connect.document.DatMLResInspectionResult#getInspectionLevel()
 */
public enum InspectionLevel
{
  /**
   * compareTo follows declaration order, so reordering or inserting constants changes which level
   * counts as further checked.
   */
  SYNTAX,
  SEMANTICS,
  AUTHORIZATION,
  DATA
}
