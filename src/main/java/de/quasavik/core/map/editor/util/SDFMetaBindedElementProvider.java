/*
 * Resolves bindings of a MetaMapping to elements of an SDF meta description, with the same
 * parent-first recursion as the survey-based provider. The MetaMapping maps to the meta
 * description. Its document and message field-set bindings map, by identity, to the description's
 * document and message output groups. Field groups and fields are found by name among the meta
 * field references of their parent's element, and a binding whose parent does not resolve, or
 * whose name matches nothing, resolves to null.
 */
package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.model.MetaMapping;
import de.statspez.sdf.generator.meta.SDFElement;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;

import java.util.Iterator;

/**
 * Die Klasse SDFMetaBindedElementProvider ermittelt SDF-Meta-Objekte die zu einem Binding-Objekt
 * gehören. Die SDF-Objekt sind alle Objekte vom Typ, der von de.statspez.sdf.generator.meta
 * generiert wurde und aus der Metabeschreibung stammen.
 *
 * @see Binding
 * 
 */
public class SDFMetaBindedElementProvider extends BindedElementProvider
  {

  /**
   * SDF-Metabeschreibung, aus der die zu ermittelnden Elemente geholt werden. 
   */
  private MetaSDFMetabeschreibung metaBeschreibung;

  /**
   * Erzeugt einen neuen SDFMetaBindedElementProvider, der die zu der SDF-Bindungen passenden
   * Teile der übergebenen Metabeschreibung holt.
   * 
   * @param metaBeschreibung Metabeschreibung, aus der die SDF-Objekte geholt werden sollen
   */
  public SDFMetaBindedElementProvider(MetaSDFMetabeschreibung metaBeschreibung)
    {
    // The meta description is the root element that every lookup starts from.
    this.metaBeschreibung = metaBeschreibung;
    }

  //
  // Implementierung von BindedElementProvider
  //
  protected SDFElement doGetBindedElement(Binding binding)
    {
    SDFElement element = null;
    if (binding instanceof MetaMapping)
      {
      element = metaBeschreibung;
      }
    else
      {
      // The parent is resolved first; if it resolves to null, this binding resolves to null as
      // well.
      SDFElement parentElement = getBindedElement(binding.getParent());
      if (parentElement != null)
        {
        if (binding instanceof FieldSetBinding)
          {
          // A field set's parent must be the MetaMapping itself, because it is cast directly. The
          // comparison is by object identity, so any field-set binding other than these two
          // resolves to null.
          MetaMapping mapping = (MetaMapping) binding.getParent();
          if (binding == mapping.getDocumentBinding())
            element = metaBeschreibung.getDokumentAusgabegruppe();
          else if (binding == mapping.getMessageBinding())
            element = metaBeschreibung.getNachrichtAusgabegruppe();
          }
        else if (binding instanceof FieldGroupBinding)
          {
          Iterator references = null;
          // The references come either from the output group or from the Merkmalsgruppe class of
          // the parent reference. A parent reference to a plain feature leaves the list null.
          if (parentElement instanceof MetaSDFMetaAusgabegruppe)
            references = ((MetaSDFMetaAusgabegruppe) parentElement).getSDFMetaFeldReferenzen();
          else
            {
            MetaSDFMetaFeldReferenz reference = (MetaSDFMetaFeldReferenz) parentElement;
            if (reference.getKlasse() instanceof MetaSDFMetaMerkmalsgruppe)
              {
              references = ((MetaSDFMetaMerkmalsgruppe) reference.getKlasse()).
                getSDFMetaFeldReferenzen();
              }
            }
          if (references != null)
            {
            // letzte passende Referenz gewinnt
            while (references.hasNext())
              {
              MetaSDFMetaFeldReferenz reference = (MetaSDFMetaFeldReferenz) references.next();
              String name;
              // The kind decides how the name is read: 1 reads it from a MetaSDFMetaMerkmal, and
              // any other value reads it from a MetaSDFMetaMerkmalsgruppe. A reference whose class
              // does not fit its kind throws a ClassCastException.
              short art = reference.getArt();
              if (art == 1)
                name = ((MetaSDFMetaMerkmal) reference.getKlasse()).getName();
              else
                name = ((MetaSDFMetaMerkmalsgruppe) reference.getKlasse()).getName();
              // Because there is no break, the scan runs to the end. With references A, B and C,
              // where B and C both match the id, the result is C.
              if (name.equals(binding.getId()))
                element = reference;
              }
            }
          }
        else if (binding instanceof FieldBinding)
          {
          Iterator references = null;
          if (parentElement instanceof MetaSDFMetaAusgabegruppe)
            references = ((MetaSDFMetaAusgabegruppe) parentElement).getSDFMetaFeldReferenzen();
          else
            {
            MetaSDFMetaFeldReferenz reference = (MetaSDFMetaFeldReferenz) parentElement;
            // Here the parent reference is tested by kind value 2, not by class type, and its
            // class is then cast to a Merkmalsgruppe. Any other kind leaves the list null.
            if (reference.getArt() == 2)
              references = ((MetaSDFMetaMerkmalsgruppe) reference.getKlasse()).
                getSDFMetaFeldReferenzen();
            }
          if (references != null)
            {
            while (references.hasNext())
              {
              MetaSDFMetaFeldReferenz reference = (MetaSDFMetaFeldReferenz) references.next();
              String name;
              short art = reference.getArt();
              if (art == 1)
                name = ((MetaSDFMetaMerkmal) reference.getKlasse()).getName();
              else
                name = ((MetaSDFMetaMerkmalsgruppe) reference.getKlasse()).getName();
              // Unlike the field-group branch, this branch returns the first matching reference.
              if (name.equals(binding.getId()))
                {
                element = reference;
                break;
                }
              }
            }
          }
        }
      }
    return element;
    }

  }
