// Stand-in for the value type of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.runtime;

import java.math.BigDecimal;

/**
 * Ein Wert des Interpreters: ein Text, eine Zahl oder ein Wahrheitswert.
 * Ein fehlender Wert ist {@link InvalidValue}.
 */
public class Value
{
   private final Object content; // String, BigDecimal oder Boolean

   Value(Object content)
   {
      this.content = content;
   }

   public String asString()
   {
      if (content instanceof BigDecimal)
      {
         return ((BigDecimal) content).toPlainString();
      }
      return String.valueOf(content);
   }

   public boolean asBoolean()
   {
      if (content instanceof Boolean)
      {
         return ((Boolean) content).booleanValue();
      }
      throw new ValueConversionException("Der Wert '" + asString() + "' ist kein Wahrheitswert.");
   }

   /** false nur fuer den fehlenden Wert. */
   public boolean isValid()
   {
      return true;
   }

   /** true fuer Zahlen (Zahlliterale und Zahlen des Datensatzes), nicht fuer Texte. */
   public boolean isNumber()
   {
      return content instanceof BigDecimal;
   }

   /** Der Wert als Zahl (Texte mit Punkt oder Komma als Dezimalzeichen), sonst null. */
   public BigDecimal asNumber()
   {
      if (content instanceof BigDecimal)
      {
         return (BigDecimal) content;
      }
      if (content instanceof String)
      {
         try
         {
            return new BigDecimal(((String) content).trim().replace(',', '.'));
         }
         catch (NumberFormatException e)
         {
            return null;
         }
      }
      return null;
   }

   public String toString()
   {
      return asString();
   }
}
