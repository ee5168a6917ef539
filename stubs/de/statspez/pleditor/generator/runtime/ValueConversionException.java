// Stand-in for the conversion error of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.runtime;

/**
 * Ein Wert laesst sich nicht in die verlangte Art umwandeln.
 */
public class ValueConversionException extends RuntimeException
{
   public ValueConversionException(String message)
   {
      super(message);
   }
}
