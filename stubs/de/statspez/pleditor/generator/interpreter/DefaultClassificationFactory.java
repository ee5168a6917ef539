// Stand-in for the default classification factory of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.runtime.ClassificationGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Klassifikationen nach Namen.
 */
public class DefaultClassificationFactory implements ClassificationFactory
{
   private final Map groups = new HashMap();

   public void registerClassificationGroup(String name, ClassificationGroup group)
   {
      groups.put(name, group);
   }

   public ClassificationGroup getClassificationGroup(String name)
   {
      return (ClassificationGroup) groups.get(name);
   }
}
