// Stand-in for the number masks of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Eine Zahlenmaske. Form: ein optionales Vorzeichen (+ oder -), dann je Ziffer ein Platzhalter
 * (9, 0, Z oder #), bei Kommazahlen ein Dezimalzeichen (, oder .) und die Platzhalter der
 * Nachkommastellen; z.B. "99999", "ZZZ9", "9999,99".
 */
public abstract class Maske
{
   private final int maxLaenge;

   protected Maske(int maxLaenge)
   {
      this.maxLaenge = maxLaenge;
   }

   /** Die hoechste Zahl der Zeichen eines Wertes: Ziffern, Dezimalzeichen und ein Vorzeichen, wo erlaubt. */
   public int gibMaxLaenge()
   {
      return maxLaenge;
   }

   /**
    * Zaehlt die Platzhalter vor und nach dem Dezimalzeichen.
    * @return {Vorkommastellen, Nachkommastellen, 1 wenn ein Dezimalzeichen da ist}
    */
   static int[] zaehle(String maske, boolean komma) throws MaskeException
   {
      int[] stellen = new int[3];
      for (int i = 0; i < maske.length(); i++)
      {
         char c = maske.charAt(i);
         if ("90Z#".indexOf(c) >= 0)
         {
            stellen[stellen[2]]++;
         }
         else if (komma && (c == ',' || c == '.') && stellen[2] == 0 && stellen[0] > 0)
         {
            stellen[2] = 1;
         }
         else if (!(i == 0 && (c == '+' || c == '-')))
         {
            throw new MaskeException("Ungueltiges Zeichen '" + c + "' in der Maske '" + maske + "'.");
         }
      }
      if (stellen[0] == 0 || (stellen[2] == 1 && stellen[1] == 0))
      {
         throw new MaskeException("Die Maske '" + maske + "' hat keine Ziffern.");
      }
      return stellen;
   }
}
