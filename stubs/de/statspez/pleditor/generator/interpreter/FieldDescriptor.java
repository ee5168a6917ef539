// Stand-in for the field descriptor of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.runtime.ClassificationGroup;

/**
 * Ein Feld des Datensatzes: Pfad aus Namen mit optionalem Index, z.B. G1[0].x,
 * oder die Anzahl einer Gruppe (G1#anzahl). Den Schluessel bildet {@link SimpleDataset}.
 */
public class FieldDescriptor
{
   private final String[] names;
   private final Integer[] indices;
   private final boolean numberOf;
   private ClassificationGroup wertebereich;

   public FieldDescriptor(String name)
   {
      this(new String[] {name}, new Integer[1], false);
   }

   /** Ein Merkmal mit der Klassifikation seines Wertebereichs (oder null). */
   public FieldDescriptor(String name, ClassificationGroup wertebereich)
   {
      this(name);
      this.wertebereich = wertebereich;
   }

   public FieldDescriptor(String[] names, Integer[] indices, boolean numberOf)
   {
      this.names = names;
      this.indices = indices;
      this.numberOf = numberOf;
   }

   /** Dieses Feld unterhalb der Struktur <code>names</code>/<code>indices</code>. */
   public FieldDescriptor under(String[] structureNames, Integer[] structureIndices)
   {
      int n = structureNames.length;
      String[] allNames = new String[n + names.length];
      Integer[] allIndices = new Integer[n + names.length];
      System.arraycopy(structureNames, 0, allNames, 0, n);
      System.arraycopy(structureIndices, 0, allIndices, 0, n);
      System.arraycopy(names, 0, allNames, n, names.length);
      System.arraycopy(indices, 0, allIndices, n, names.length);
      return new FieldDescriptor(allNames, allIndices, numberOf);
   }

   public String[] getNames()
   {
      return names;
   }

   /** Je Name sein Index oder null. */
   public Integer[] getIndices()
   {
      return indices;
   }

   public ClassificationGroup getWertebereich()
   {
      return wertebereich;
   }

   public boolean isNumberOf()
   {
      return numberOf;
   }
}
