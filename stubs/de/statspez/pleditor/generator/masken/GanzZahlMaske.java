// Stand-in for the integer mask of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Maske einer Ganzzahl: Zahl der Ziffern ohne Vorzeichen. Die leere Maske hat keine Stellenangabe (0).
 */
public class GanzZahlMaske extends Maske
{
   private final int stellen;

   GanzZahlMaske(int stellen, boolean vorzeichen)
   {
      super(stellen == 0 ? 0 : stellen + (vorzeichen ? 1 : 0));
      this.stellen = stellen;
   }

   public int getStellen()
   {
      return stellen;
   }

   static int stellen(String maske) throws MaskeException
   {
      return (maske.length() == 0) ? 0 : Maske.zaehle(maske, false)[0];
   }
}
