// Stand-in for the classification group of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.runtime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Eine benannte Menge erlaubter Werte (die Auspraegungen einer Auspraegungsgruppe).
 * {@link #value()} liefert den Namen, unter dem sie registriert wird.
 */
public class ClassificationGroup
{
   private final String name;
   private final List values;

   /**
    * @param name der Name der Gruppe
    * @param values die erlaubten Werte als Texte
    */
   public ClassificationGroup(String name, Collection values)
   {
      this.name = name;
      this.values = new ArrayList(values);
   }

   public Value value()
   {
      return ValueFactory.instance().valueFor(name);
   }

   /**
    * Ist der Wert einer der Werte der Gruppe? Texte werden als Texte verglichen,
    * Zahlen mit den als Zahl lesbaren Werten der Gruppe.
    */
   public boolean contains(Value value)
   {
      if (!value.isValid())
      {
         return false;
      }
      for (Iterator it = values.iterator(); it.hasNext();)
      {
         String member = (String) it.next();
         if (value.isNumber())
         {
            BigDecimal number = ValueFactory.instance().valueFor(member).asNumber();
            if (number != null && number.compareTo(value.asNumber()) == 0)
            {
               return true;
            }
         }
         else if (member.equals(value.asString()))
         {
            return true;
         }
      }
      return false;
   }
}
