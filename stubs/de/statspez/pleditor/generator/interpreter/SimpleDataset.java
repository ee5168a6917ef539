// Stand-in for the map-backed record of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.runtime.InvalidValue;
import de.statspez.pleditor.generator.runtime.Value;
import de.statspez.pleditor.generator.runtime.ValueFactory;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Ein Datensatz ueber einer Map. Der Schluessel eines Feldes ist sein Pfad: die Namen durch den
 * Namenstrenner verbunden, ein Index zwischen Indexpraefix und -suffix, die Anzahl einer Gruppe mit dem
 * Anzahlsuffix (Vorgaben: ".", "[", "]", "#anzahl"; also "G1[0].x", "G1#anzahl").
 * Werte sind Texte (String) oder Zahlen (Number); null oder kein Eintrag ist der fehlende Wert.
 */
public class SimpleDataset
{
   private final Map values;
   private String nameSeparator = ".";
   private String indicesPrefix = "[";
   private String indicesSuffix = "]";
   private String numberOfSuffix = "#anzahl";

   public SimpleDataset(Map values)
   {
      this.values = values;
   }

   public void setNameSeparator(String nameSeparator)
   {
      this.nameSeparator = nameSeparator;
   }

   public void setIndicesPrefix(String indicesPrefix)
   {
      this.indicesPrefix = indicesPrefix;
   }

   public void setIndicesSuffix(String indicesSuffix)
   {
      this.indicesSuffix = indicesSuffix;
   }

   public void setNumberOfSuffix(String numberOfSuffix)
   {
      this.numberOfSuffix = numberOfSuffix;
   }

   public String keyFor(FieldDescriptor field)
   {
      StringBuffer key = new StringBuffer();
      String[] names = field.getNames();
      Integer[] indices = field.getIndices();
      for (int i = 0; i < names.length; i++)
      {
         if (i > 0)
         {
            key.append(nameSeparator);
         }
         key.append(names[i]);
         if (indices[i] != null)
         {
            key.append(indicesPrefix).append(indices[i]).append(indicesSuffix);
         }
      }
      if (field.isNumberOf())
      {
         key.append(numberOfSuffix);
      }
      return key.toString();
   }

   public boolean contains(FieldDescriptor field)
   {
      return values.containsKey(keyFor(field));
   }

   public Value valueOf(FieldDescriptor field)
   {
      Object value = values.get(keyFor(field));
      if (value == null)
      {
         return InvalidValue.instance();
      }
      if (value instanceof Number)
      {
         return ValueFactory.instance().valueFor(new BigDecimal(value.toString()));
      }
      return ValueFactory.instance().valueFor(value.toString());
   }
}
