/*
 * Writes a meta mapping as XML through XmlWriter. The public generate methods open the document
 * and write a root element carrying version, id, names and the creation date and time. The private
 * generate then recurses through the binding tree. Field bindings become single-line elements and
 * group bindings enclose their children. Each field set becomes a document or message element,
 * chosen by comparing it by identity with the mapping's two field sets.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.editor.util.XmlWriter;
import de.quasavik.core.map.model.MetaMapping;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Erzeugt eine XML-Repräsentation des Meta-Mappings.
 */
public class MetaMappingGenerator
{

  /**
   * Uses MappingXmlConstants.ENCODING both for the writer and for the XML declaration.
   */
  public void generate(MetaMapping metaMapping, OutputStream outputStream) throws IOException
  {
    generate(metaMapping, outputStream, MappingXmlConstants.ENCODING);
  }


  /**
   * The same encoding name goes to the OutputStreamWriter and to openXml, so the declared and
   * actual encodings match. The stream is flushed but not closed, so the caller keeps ownership of
   * it.
   */
  public void generate(MetaMapping metaMapping, OutputStream outputStream, String encoding) throws IOException
  {
    BufferedWriter out;
    out = new BufferedWriter(new OutputStreamWriter(outputStream, encoding));
    XmlWriter xml;
    xml = new XmlWriter(out, true);
    xml.openXml(encoding);

    // Erstelldatum und -zeit getrennt formatieren
    Date creationDate = metaMapping.getCreationDate();
    SimpleDateFormat formatter = new SimpleDateFormat(MappingXmlConstants.DATE_FORMAT);
    String date = formatter.format(creationDate);
    
    formatter = new SimpleDateFormat(MappingXmlConstants.TIME_FORMAT);
    String time = formatter.format(creationDate);
    
    // LinkedHashMap keeps insertion order, so the attributes are handed over in the order they are
    // put here; the version is always 1.0.
    Map bindingGroupAttributes = new LinkedHashMap();      
    bindingGroupAttributes.put(MappingXmlConstants.ATTR_VERSION, "1.0");    
    bindingGroupAttributes.put(MappingXmlConstants.ATTR_RESOURCE_ID, metaMapping.getId());    
    bindingGroupAttributes.put(MappingXmlConstants.ATTR_NAME, metaMapping.getName());
    bindingGroupAttributes.put(MappingXmlConstants.ATTR_CUSTOM_NAME, metaMapping.getCustomName());    
    bindingGroupAttributes.put(MappingXmlConstants.ATTR_CREATION_DATE, date);
    bindingGroupAttributes.put(MappingXmlConstants.ATTR_CREATION_TIME, time);    
    xml.openTag(MappingXmlConstants.TAG_META_MAPPING, bindingGroupAttributes);
    bindingGroupAttributes = null;
    
    // Top-level bindings are passed with the mapping so that field sets can be identified; nested
    // calls pass null.
    for(Iterator i = metaMapping.getBindings(); i.hasNext();)
    {
      generate(metaMapping, (Binding)i.next(), xml);
    }
    xml.closeTag();
    xml.flush();    
  }

  /**
   * Binding types other than the three handled here produce no output and no error.
   */
  private void generate(MetaMapping metaMapping, Binding binding, XmlWriter xml) throws IOException
  {
    // Feld
    if(binding instanceof FieldBinding)
    {
      FieldBinding fieldBinding = (FieldBinding)binding;
      Map fieldBindingAttributes = new LinkedHashMap();      
      fieldBindingAttributes.put(MappingXmlConstants.ATTR_FIELD, fieldBinding.getId());
      // Custom name and default value are left out when null or empty, and the position when null,
      // so an empty string is written the same as no value.
      if(fieldBinding.getCustomName() != null && fieldBinding.getCustomName().length() > 0)
      {
        fieldBindingAttributes.put(MappingXmlConstants.ATTR_CUSTOM_NAME, fieldBinding.getCustomName());

      }
      if(fieldBinding.getPosition() != null)
      {
        fieldBindingAttributes.put(MappingXmlConstants.ATTR_POSITION, fieldBinding.getPosition().toString());
      }
      if(fieldBinding.getDefaultValue() != null && fieldBinding.getDefaultValue().length() > 0)
      {
        fieldBindingAttributes.put(MappingXmlConstants.ATTR_DEFAULT_VALUE, fieldBinding.getDefaultValue());
      }
      xml.openTag(MappingXmlConstants.TAG_FIELD_BINDING, fieldBindingAttributes);
      fieldBindingAttributes = null;
      // The field element has no children, so it is closed on the same line.
      xml.closeTagInCurrentLine();
    }
    
    // Merkmalsgruppe
    else if(binding instanceof FieldGroupBinding)
    {
      FieldGroupBinding fieldGroupBinding = (FieldGroupBinding) binding;

      Map fieldGroupBindingAttributes = new LinkedHashMap();      
      fieldGroupBindingAttributes.put(MappingXmlConstants.ATTR_FIELD_GROUP, binding.getId());
      
      if(fieldGroupBinding.getCustomName() != null && fieldGroupBinding.getCustomName().length() > 0)
      {
        fieldGroupBindingAttributes.put(MappingXmlConstants.ATTR_CUSTOM_NAME, fieldGroupBinding.getCustomName());
      }      
      if(fieldGroupBinding.getSize() != null)
      {
        fieldGroupBindingAttributes.put(MappingXmlConstants.ATTR_QUANTITY, fieldGroupBinding.getSize().toString());
      }
      xml.openTag(MappingXmlConstants.TAG_FIELD_GROUP_BINDING, fieldGroupBindingAttributes);
      fieldGroupBindingAttributes = null;

      for(Iterator i = fieldGroupBinding.getBindings(); i.hasNext();)
      {
        generate(null, (Binding)i.next(), xml);
      }
      xml.closeTag();
    }

    // Document-/MessageBinding
    else if(binding instanceof FieldSetBinding)
    {
      String tag;
      // The comparison is by reference, so a field set that is not the very object returned by
      // getDocumentBinding or getMessageBinding throws IllegalStateException below.
      if(binding == metaMapping.getDocumentBinding())
      {
        tag = MappingXmlConstants.TAG_DOCUMENT_BINDING;
      }
      else if(binding == metaMapping.getMessageBinding())
      {
        tag = MappingXmlConstants.TAG_MESSAGE_BINDING;
      }
      else
      {
        throw new IllegalStateException("FieldSetBinding muss Document- oder MessageBinding sein.");
      }
      FieldSetBinding fieldSetBinding = (FieldSetBinding)binding;
      xml.openTag(tag);
      for(Iterator i = fieldSetBinding.getBindings(); i.hasNext();)
      {
        generate(null, (Binding)i.next(), xml);
      }
      xml.closeTag();
    }
  }
}
