/*
 * Resolves a mapping binding to the matching element of an SDF survey description by walking up
 * the binding's parent chain. A Mapping maps to the survey description itself. Every other binding
 * first resolves its parent through getBindedElement and, only if that yields an element, searches
 * a list of output groups or field references for an entry whose name equals the binding's id.
 * Which list is searched depends on the binding type and on the kind of element the parent
 * resolved to, and a binding with no match resolves to null.
 */
package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.model.SelectorBinding;
import de.statspez.sdf.generator.meta.SDFElement;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabesatz;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.util.SDFStructureHelper;

import java.util.Iterator;

/**
 * Die Klasse SDFBindedElementProvider ermittelt SDF-Objekten die zu einem Binding-Objekt
 * gehören. Die SDF-Objekt sind alle Objekte vom Typ, der von de.statspez.sdf.generator.meta
 * generiert wurde.
 *
 * @see Binding
 * 
 */
public class SDFBindedElementProvider extends BindedElementProvider
  {
  
  /**
   * SDF-Erhebungbeschreibung, aus der die zu ermittelnden Elemente geholt werden. 
   */
  private MetaErhebungsbeschreibung surveyDefinition;

  /**
   * Erzeugt einen neuen SDFBindedElementProvider, der die zu der SDF-Bindungen passenden
   * Teile der übergebenen SDF-Erhebungsbeschreibung holt.
   * 
   * @param surveyDefinition Erhebungsbeschreibung, aus der die SDF-Objekte geholt werden sollen
   */
  public SDFBindedElementProvider(MetaErhebungsbeschreibung surveyDefinition)
    {
    // The survey description is the root of every lookup: all searches start from it or from an
    // element reached through it.
    this.surveyDefinition = surveyDefinition;
    }

  //
  // Implementierung von BindedElementProvider
  //
  protected SDFElement doGetBindedElement(Binding binding)
    {
    // Stays null when no branch finds a match, which is also the result for any binding type not
    // handled below.
    SDFElement element = null;
    if (binding instanceof Mapping)
      {
      element = surveyDefinition;
      }
    else
      {
      // The recursion ends at the Mapping. A null parent result makes this binding resolve to null
      // as well, so an unresolvable field set leaves all of its groups and fields unresolved.
      SDFElement parentElement = getBindedElement(binding.getParent());
      if (parentElement != null)
        {
        if (binding instanceof FieldSetBinding)
          {
          // Field sets are searched among all output groups of the survey's output record, not
          // below the parent element.
          for (Iterator iterator = surveyDefinition.getAusgabesatz().getAusgabegruppen();
            iterator.hasNext(); )
            {
            MetaSDFAusgabegruppe fieldSet = (MetaSDFAusgabegruppe) iterator.next();
            // The first group whose data attribute is 1 and whose name equals the binding id is
            // taken.
            if (fieldSet.getAttributDaten() == 1 &&
              fieldSet.getName().equals(binding.getId()))
              {
              element = fieldSet;
              break;
              }
            }
          }
        else if (binding instanceof FieldGroupBinding)
          {
          // A field group may sit directly in an output group or be nested in another field group.
          // The reference list therefore comes either from the output group or from the
          // Merkmalsgruppe class of the parent reference.
          Iterator references = null;
          if (parentElement instanceof MetaSDFAusgabegruppe)
            references = ((MetaSDFAusgabegruppe) parentElement).getSDFFeldReferenzen();
          else
            {
            // Any parent other than an output group must be a field reference here, otherwise the
            // cast throws a ClassCastException. A reference whose class is no Merkmalsgruppe
            // leaves the list null, and the group stays unresolved.
            MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) parentElement;
            if (reference.getKlasse() instanceof MetaSDFMerkmalsgruppe)
              references = ((MetaSDFMerkmalsgruppe) reference.getKlasse()).getSDFFeldReferenzen();
            }
          if (references != null)
            {
            while (references.hasNext())
              {
              MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) references.next();
              // Matching uses the name of the referenced class; if two references point to equally
              // named classes, the break makes the first one win.
              if (reference.getKlasse().getName().equals(binding.getId()))
                {
                element = reference;
                break;
                }
              }
            }
          }
        else if (binding instanceof SelectorBinding)
          {
          // Selectors use their parent's element only to check that it is not null. They are
          // always looked up in the default data group returned by SDFStructureHelper, whatever
          // their parent resolved to.
          MetaSDFAusgabesatz ausgabesatz = surveyDefinition.getAusgabesatz();
          MetaSDFAusgabegruppe ausgabegruppe = SDFStructureHelper.getDeafaultDataGroup(ausgabesatz);
          if (ausgabegruppe != null)
            {
            Iterator references = ausgabegruppe.getSDFFeldReferenzen();
            while (references.hasNext())
              {
              MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) references.next();
              // Only references whose kind is 1 qualify, so a reference of another kind with the
              // same name is skipped.
              if (reference.getArt() == 1 &&
                reference.getKlasse().getName().equals(binding.getId()))
                {
                element = reference;
                break;
                }
              }
            }
          }
        else if (binding instanceof FieldBinding)
          {
          Iterator references = null;
          // A field bound directly under the Mapping sees the survey description as its parent
          // element. In that case the first output group whose data attribute is 2 supplies the
          // references, and if there is no such group the field stays unresolved.
          if (parentElement instanceof MetaErhebungsbeschreibung)
            {
            MetaSDFAusgabegruppe fieldSet = null;
            for (Iterator iterator =
              ((MetaErhebungsbeschreibung) parentElement).getAusgabesatz().getAusgabegruppen();
              iterator.hasNext(); )
              {
              MetaSDFAusgabegruppe tmpFieldSet = (MetaSDFAusgabegruppe) iterator.next();
              if (tmpFieldSet.getAttributDaten() == 2)
                {
                fieldSet = tmpFieldSet;
                break;
                }
              }
            if (fieldSet != null)
              references = fieldSet.getSDFFeldReferenzen();
            }
          else if (parentElement instanceof MetaSDFAusgabegruppe)
            references = ((MetaSDFAusgabegruppe) parentElement).getSDFFeldReferenzen();
          else
            {
            // A nested field is looked up among the references of the parent reference's
            // Merkmalsgruppe. For example, a field with id X below a group reference to
            // Merkmalsgruppe G is found among G's references, while a parent reference to a plain
            // feature gives nothing to search.
            MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) parentElement;
            if (reference.getKlasse() instanceof MetaSDFMerkmalsgruppe)
              references = ((MetaSDFMerkmalsgruppe) reference.getKlasse()).getSDFFeldReferenzen();
            }
          if (references != null)
            {
            while (references.hasNext())
              {
              // As in the group branch, the first reference whose class name equals the id is
              // returned.
              MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) references.next();
              if (reference.getKlasse().getName().equals(binding.getId()))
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
