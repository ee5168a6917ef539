// Stand-in for the decimal mask of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Maske einer Kommazahl (mit Vorzeichen).
 */
public class KommaZahlMaske extends Maske
{
   private final int vorkommastellen;
   private final int nachkommastellen;

   KommaZahlMaske(int vorkommastellen, int nachkommastellen)
   {
      super(1 + vorkommastellen + (nachkommastellen > 0 ? 1 + nachkommastellen : 0));
      this.vorkommastellen = vorkommastellen;
      this.nachkommastellen = nachkommastellen;
   }

   public int getVorkommastellen()
   {
      return vorkommastellen;
   }

   public int getNachkommastellen()
   {
      return nachkommastellen;
   }
}
