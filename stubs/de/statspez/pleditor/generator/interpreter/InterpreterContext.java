// Stand-in for the interpreter context of the interpreter library, written for this project from its callers.
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.runtime.ClassificationGroup;
import de.statspez.pleditor.generator.runtime.InvalidValue;
import de.statspez.pleditor.generator.runtime.Value;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Umgebung eines Programmlaufs: Variablen, Datensatz, aktuelles Feld, Klassifikationen und Konsole.
 */
public class InterpreterContext
{
   private final Map variables = new HashMap();
   private SimpleDataset satz;
   private FieldDescriptor currentField;
   private FieldDescriptorFactory fieldDescriptorFactory;
   private ClassificationFactory classificationFactory = new DefaultClassificationFactory();
   private Writer console;

   public void setSatz(SimpleDataset satz)
   {
      this.satz = satz;
   }

   public void setCurrentField(FieldDescriptor currentField)
   {
      this.currentField = currentField;
   }

   public void setFieldDescriptorFactory(FieldDescriptorFactory fieldDescriptorFactory)
   {
      this.fieldDescriptorFactory = fieldDescriptorFactory;
   }

   public void setClassificationFactory(ClassificationFactory classificationFactory)
   {
      this.classificationFactory = classificationFactory;
   }

   public void registerClassificationGroup(String name, ClassificationGroup group)
   {
      classificationFactory.registerClassificationGroup(name, group);
   }

   /** Eine Variable ohne Wert (bis setVariableValue) hat den fehlenden Wert. */
   public void declareVariable(String name)
   {
      if (!variables.containsKey(name))
      {
         variables.put(name, InvalidValue.instance());
      }
   }

   public void setVariableValue(String name, Value value)
   {
      variables.put(name, value);
   }

   public void setConsole(Writer console)
   {
      this.console = console;
   }

   public Writer getConsole()
   {
      return console;
   }

   /** Die registrierte Klassifikation, sonst die des Wertebereichs des aktuellen Feldes, sonst null. */
   public ClassificationGroup getClassificationGroup(String name)
   {
      ClassificationGroup group = classificationFactory.getClassificationGroup(name);
      if (group == null && currentField != null && currentField.getWertebereich() != null
            && name.equals(currentField.getWertebereich().value().asString()))
      {
         group = currentField.getWertebereich();
      }
      return group;
   }

   /**
    * Ein Name ist eine Variable, sonst mit einem aktuellen Feld "wert" dessen Wert, sonst ein Feld des
    * Datensatzes: das erste vorhandene der Felder, die die FieldDescriptorFactory fuer die aktuelle
    * Struktur nennt, ohne sie der Name selbst.
    */
   public Value valueOf(FieldDescriptor name, String text)
   {
      if (variables.containsKey(text))
      {
         return (Value) variables.get(text);
      }
      if (satz == null)
      {
         return InvalidValue.instance();
      }
      if (currentField != null && text.equals("wert"))
      {
         return satz.valueOf(currentField);
      }
      FieldDescriptor[] candidates = (fieldDescriptorFactory == null)
            ? new FieldDescriptor[] {name} : fieldDescriptorFactory.resolve(name);
      for (int i = 0; i < candidates.length; i++)
      {
         if (satz.contains(candidates[i]))
         {
            return satz.valueOf(candidates[i]);
         }
      }
      return InvalidValue.instance();
   }
}
