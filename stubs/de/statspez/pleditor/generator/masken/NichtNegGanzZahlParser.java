// Stand-in for the non-negative integer mask parser of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Liest die Maske einer nicht negativen Ganzzahl, z.B. "9999".
 */
public class NichtNegGanzZahlParser
{
   public Maske parse(String maske) throws MaskeException
   {
      return new NichtNegGanzZahlMaske(GanzZahlMaske.stellen(maske));
   }
}
