// Stand-in for the decimal mask parser of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Liest eine Kommazahlmaske, z.B. "9999,99" (4 Vor-, 2 Nachkommastellen).
 */
public class KommaZahlMaskenParser
{
   public Maske parse(String maske) throws MaskeException
   {
      int[] stellen = Maske.zaehle(maske, true);
      return new KommaZahlMaske(stellen[0], stellen[1]);
   }
}
