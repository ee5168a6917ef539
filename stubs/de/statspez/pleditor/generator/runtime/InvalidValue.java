// Stand-in for the missing value of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.runtime;

/**
 * Der fehlende Wert. Vergleiche mit ihm sind immer falsch, ausgegeben wird er als leerer Text.
 */
public class InvalidValue extends Value
{
   private static final InvalidValue INSTANCE = new InvalidValue();

   private InvalidValue()
   {
      super(null);
   }

   public static InvalidValue instance()
   {
      return INSTANCE;
   }

   public String asString()
   {
      return "";
   }

   public boolean asBoolean()
   {
      throw new ValueConversionException("Der Wert fehlt.");
   }

   public boolean isValid()
   {
      return false;
   }
}
