// Stand-in for the non-negative integer mask of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Maske einer nicht negativen Ganzzahl (ohne Vorzeichen).
 */
public class NichtNegGanzZahlMaske extends GanzZahlMaske
{
   NichtNegGanzZahlMaske(int stellen)
   {
      super(stellen, false);
   }
}
