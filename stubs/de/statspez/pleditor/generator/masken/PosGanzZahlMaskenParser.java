// Stand-in for the positive integer mask parser of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Liest die Maske einer positiven Ganzzahl, z.B. "999".
 */
public class PosGanzZahlMaskenParser
{
   public Maske parse(String maske) throws MaskeException
   {
      return new PosGanzZahlMaske(GanzZahlMaske.stellen(maske));
   }
}
