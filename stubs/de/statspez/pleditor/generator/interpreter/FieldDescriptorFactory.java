// Stand-in for the field descriptor factory of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.interpreter;

/**
 * Loest die Namen eines Programms gegen die aktuelle Struktur auf.
 */
public interface FieldDescriptorFactory
{
   /**
    * @param name der Name, wie er im Programm steht
    * @return die in Frage kommenden Felder, das naechstliegende zuerst
    */
   public FieldDescriptor[] resolve(FieldDescriptor name);
}
