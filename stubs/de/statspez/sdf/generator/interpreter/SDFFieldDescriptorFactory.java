// Stand-in for the SDF field resolution of the SDF library's interpreter part, written for this project from its callers.
package de.statspez.sdf.generator.interpreter;

import de.statspez.pleditor.generator.interpreter.FieldDescriptor;
import de.statspez.pleditor.generator.interpreter.FieldDescriptorFactory;
import de.statspez.pleditor.generator.runtime.ClassificationGroup;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegung;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegungsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Loest die Namen der Bedingungen einer Erhebungsbeschreibung auf: ein Name einer Bedingung der
 * Merkmalsgruppe auf Ebene n (0 = aeusserste) steht fuer das Feld unter den Gruppen 0..n in ihren
 * aktuellen Wiederholungen (z.B. "x" -&gt; "G1[2].x"), ersatzweise unter den Gruppen 0..n-1 usw. bis zur
 * Satzebene. Liefert ausserdem die Auspraegungsgruppen der Beschreibung als Klassifikationen.
 */
public class SDFFieldDescriptorFactory implements FieldDescriptorFactory
{
   private final Map classificationGroups = new LinkedHashMap();
   private Stack structure;
   private Stack indices;
   private int structureLevel;

   public SDFFieldDescriptorFactory(MetaErhebungsbeschreibung beschreibung)
   {
      Iterator gruppen = beschreibung.getAusgabesatz().getAusgabegruppen();
      while (gruppen != null && gruppen.hasNext())
      {
         collect(((MetaSDFAusgabegruppe) gruppen.next()).getSDFFeldReferenzen());
      }
   }

   private void collect(Iterator referenzen)
   {
      while (referenzen != null && referenzen.hasNext())
      {
         MetaSDFFeldReferenz referenz = (MetaSDFFeldReferenz) referenzen.next();
         if (referenz.getArt() == 2)
         {
            collect(((MetaSDFMerkmalsgruppe) referenz.getKlasse()).getSDFFeldReferenzen());
         }
         else
         {
            MetaAuspraegungsgruppe gruppe = ((MetaSDFMerkmal) referenz.getKlasse()).getKlasseWertebereich();
            if (gruppe != null && !classificationGroups.containsKey(gruppe.getName()))
            {
               classificationGroups.put(gruppe.getName(), createClassificationGroup(gruppe));
            }
         }
      }
   }

   /** Die {@link ClassificationGroup}s aller Wertebereiche der Beschreibung. */
   public Iterator getClassificationGroups()
   {
      return classificationGroups.values().iterator();
   }

   /**
    * Die Ausgabegruppe des aktuellen Satzes. Nichts zu tun: die Schluessel des Satzes sind schon auf sie
    * bezogen, die Ebene der Merkmalsgruppen setzt setCurrentStructure.
    */
   public void setCurrentOutputGroup(MetaSDFAusgabegruppe ausgabegruppe)
   {
   }

   /**
    * @param mmgrStack die Merkmalsgruppen von aussen nach innen, null auf Satzebene
    * @param indexStack ihre aktuellen Wiederholungen (Integer, 0-basiert)
    */
   public void setCurrentStructure(Stack mmgrStack, Stack indexStack)
   {
      this.structure = mmgrStack;
      this.indices = indexStack;
   }

   /** Die Ebene der Merkmalsgruppe, deren Bedingung ausgewertet wird (0 = aeusserste). */
   public void setCurrentStructureLevel(int level)
   {
      this.structureLevel = level;
   }

   public FieldDescriptor[] resolve(FieldDescriptor name)
   {
      List result = new ArrayList();
      int level = (structure == null) ? -1 : Math.min(structureLevel, structure.size() - 1);
      for (int n = level; n >= 0; n--)
      {
         String[] names = new String[n + 1];
         Integer[] index = new Integer[n + 1];
         for (int i = 0; i <= n; i++)
         {
            names[i] = ((MetaSDFMerkmalsgruppe) structure.get(i)).getName();
            index[i] = (i < indices.size()) ? (Integer) indices.get(i) : null;
         }
         result.add(name.under(names, index));
      }
      result.add(name);
      return (FieldDescriptor[]) result.toArray(new FieldDescriptor[result.size()]);
   }

   /** Die Klassifikation zu einer Auspraegungsgruppe: ihr Name und die Werte ihrer Auspraegungen. */
   public static ClassificationGroup createClassificationGroup(MetaAuspraegungsgruppe gruppe)
   {
      List werte = new ArrayList();
      for (Iterator it = gruppe.getAuspraegungen(); it != null && it.hasNext();)
      {
         werte.add(((MetaAuspraegung) it.next()).getWert());
      }
      return new ClassificationGroup(gruppe.getName(), werte);
   }

   /**
    * Das Feld eines Merkmals fuer <code>wert</code>: sein Name (unter dem die Aufrufer den Wert ablegen)
    * und sein Wertebereich, der so auch ohne Registrierung fuer <code>wert in ...</code> bekannt ist.
    */
   public static FieldDescriptor createSimpleFieldDescriptor(MetaSDFMerkmal merkmal)
   {
      MetaAuspraegungsgruppe gruppe = merkmal.getKlasseWertebereich();
      return new FieldDescriptor(merkmal.getName(), (gruppe == null) ? null : createClassificationGroup(gruppe));
   }
}
