// Stand-in for the integer mask parser of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Liest eine Ganzzahlmaske, z.B. "99999"; die leere Maske ist erlaubt.
 */
public class GanzZahlMaskenParser
{
   public Maske parse(String maske) throws MaskeException
   {
      return new GanzZahlMaske(GanzZahlMaske.stellen(maske), true);
   }
}
