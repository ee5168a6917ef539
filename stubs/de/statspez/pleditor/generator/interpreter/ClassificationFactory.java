// Stand-in for the classification factory of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.runtime.ClassificationGroup;

/**
 * Kennt die Klassifikationen, auf die sich <code>x in Name</code> bezieht.
 */
public interface ClassificationFactory
{
   public void registerClassificationGroup(String name, ClassificationGroup group);

   /** @return die Gruppe oder null */
   public ClassificationGroup getClassificationGroup(String name);
}
