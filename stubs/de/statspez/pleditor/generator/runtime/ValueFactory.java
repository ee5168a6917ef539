// Stand-in for the value factory of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.runtime;

import java.math.BigDecimal;

/**
 * Erzeugt Werte. Texte bleiben Texte; erst ein Vergleich mit einer Zahl liest sie als Zahl.
 */
public class ValueFactory
{
   private static final ValueFactory INSTANCE = new ValueFactory();

   public static ValueFactory instance()
   {
      return INSTANCE;
   }

   /** Ein Text; null ergibt den fehlenden Wert. */
   public Value valueFor(String text)
   {
      return (text == null) ? InvalidValue.instance() : new Value(text);
   }

   public Value valueFor(BigDecimal number)
   {
      return (number == null) ? InvalidValue.instance() : new Value(number);
   }

   public Value valueFor(boolean b)
   {
      return new Value(Boolean.valueOf(b));
   }
}
