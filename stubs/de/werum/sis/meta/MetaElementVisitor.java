// Stand-in for the visitor base of the outside model library, written for this project from its callers.
package de.werum.sis.meta;

/**
 * Gemeinsame Basis der Besucher-Schnittstellen; ein Element erwartet den Besuchertyp seines Baums
 * (SDF oder SDF-Meta).
 */
public interface MetaElementVisitor {
}
