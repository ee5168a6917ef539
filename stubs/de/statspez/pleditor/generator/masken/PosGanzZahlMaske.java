// Stand-in for the positive integer mask of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Maske einer positiven Ganzzahl (ohne Vorzeichen).
 */
public class PosGanzZahlMaske extends GanzZahlMaske
{
   PosGanzZahlMaske(int stellen)
   {
      super(stellen, false);
   }
}
