// Stand-in for the mask error of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.masken;

/**
 * Eine Maske laesst sich nicht lesen.
 */
public class MaskeException extends Exception
{
   public MaskeException(String message)
   {
      super(message);
   }
}
