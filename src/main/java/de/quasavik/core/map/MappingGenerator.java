/*
 * Serializes a Mapping and its nested bindings as XML through XmlWriter onto a stream the caller
 * supplies. The public generate writes the root mapping element with its attributes and then walks
 * the mapping's bindings. The private generate recurses into field group and field set bindings,
 * so the nesting of elements mirrors the binding tree. Attribute maps are LinkedHashMaps, so
 * attributes appear in the order they are put. The stream is flushed but not closed here, so the
 * caller keeps ownership of it.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.editor.util.XmlWriter;
import de.quasavik.core.map.model.SelectorBinding;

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
 * Generate a Mapping to XML representation.
 * 
 */
public class MappingGenerator {

    /**
     * Generate XML representation to OutputStream. Use default
     * MappingXmlConstants.ENCODING.
     * 
     * @param mapping    Mapping to generate xml from.
     * @param out        OutputStream to write in.
     * 
     * @throws IOException    IO Exception while writing to OutputStream.
     */
    public void generate(final Mapping mapping, final OutputStream out) throws IOException {
        // ISO-8859-15 is also the charset MappingParser uses to decode a stream, so output written
        // through this overload reads back without a charset mismatch.
        generate(mapping, out, MappingXmlConstants.ENCODING);
    }

    /**
     * Generate XML representation to OutputStream.
     * 
     * @param mapping    Mapping to generate xml from.
     * @param out        OutputStream to write in.
     * @param encoding   Encoding to use.
     * 
     * @throws IOException    IO Exception while writing to OutputStream.
     */
    public void generate(final Mapping mapping, final OutputStream out,
            final String encoding) throws IOException {
        // The same encoding name is passed to openXml below, so the bytes and the declared
        // encoding agree. An unknown charset name makes OutputStreamWriter throw
        // UnsupportedEncodingException before anything is written.
        BufferedWriter writer =
                new BufferedWriter(new OutputStreamWriter(out, encoding));
        XmlWriter xml = new XmlWriter(writer, true);

        // Document öffnen
        xml.openXml(encoding);

        // erst Mapping öffnen
        Date date = mapping.getCreationDate();
        // Date and time go into two separate attributes. MappingParser joins both strings and
        // parses them with DATE_FORMAT followed by TIME_FORMAT, so these two patterns must stay in
        // step with that combined pattern.
        SimpleDateFormat format = new SimpleDateFormat(MappingXmlConstants.DATE_FORMAT);
        String dateStr = format.format(date);
        format = new SimpleDateFormat(MappingXmlConstants.TIME_FORMAT);
        String timeStr = format.format(date);

        Map mappingAttributes = new LinkedHashMap();
        // The version is written as a fixed value, and MappingParser does not read it back.
        mappingAttributes.put(MappingXmlConstants.ATTR_VERSION, "1.0");
        mappingAttributes.put(MappingXmlConstants.ATTR_RESOURCE_ID, mapping.getId());
        mappingAttributes.put(MappingXmlConstants.ATTR_NAME, mapping.getName());
        mappingAttributes.put(MappingXmlConstants.ATTR_CUSTOM_NAME, mapping.getCustomName());
        // Only the numeric id of the help feature configuration is stored. MappingParser turns it
        // back into a value with Short.parseShort and HelpFeatureConfigValue.getValueById, so ids
        // must fit into a short.
        mappingAttributes.put(MappingXmlConstants.ATTR_HELP_FEATURE_CONFIG,
                String.valueOf(mapping.getHelpFeatureConfig().getId()));
        mappingAttributes.put(MappingXmlConstants.ATTR_CREATION_DATE, dateStr);
        mappingAttributes.put(MappingXmlConstants.ATTR_CREATION_TIME, timeStr);
        xml.openTag(MappingXmlConstants.TAG_MAPPING, mappingAttributes);
        mappingAttributes = null;

        // Bindings schreiben
        Iterator iter = mapping.getBindings();
        // The mapping element stays open while its bindings are written, so they become its
        // children. The closeTag after the loop ends the mapping element.
        while (iter.hasNext()) {
            generate((Binding) iter.next(), xml);
        }

        // Mapping wieder schliessen.
        xml.closeTag();

        // Pushes the content of the BufferedWriter to the stream. Nothing here closes the writer,
        // so without this call output could remain in the buffer.
        xml.flush();
    }

    /**
     * Writes one binding and, for groups and sets, all of their children depth first. A binding of
     * any other type than the three checked produces no output.
     */
    private void generate(final Binding binding, final XmlWriter xml) throws IOException {
        if (binding instanceof FieldBinding) {
            FieldBinding fieldBinding = (FieldBinding) binding;

            String tagName = null;

            // Selector bindings pass the FieldBinding check too and differ only in their tag name.
            // MappingParser accepts that tag only directly under the mapping element.
            if (fieldBinding instanceof SelectorBinding) {
                tagName = MappingXmlConstants.TAG_SELECTOR_BINDING;
            } else {
                tagName = MappingXmlConstants.TAG_FIELD_BINDING;
            }

            Map fieldAttributes = new LinkedHashMap();

            fieldAttributes.put(MappingXmlConstants.ATTR_FIELD, fieldBinding.getId());
            // An empty or null custom name or default value is left out. After reading it back,
            // the value is therefore null rather than an empty string.
            if (fieldBinding.getCustomName() != null && fieldBinding.getCustomName().length() > 0) {
                fieldAttributes
                        .put(MappingXmlConstants.ATTR_CUSTOM_NAME, fieldBinding.getCustomName());
            }
            // The position is written with toString. The parser trims it and parses it back as an
            // Integer.
            if (fieldBinding.getPosition() != null) {
                fieldAttributes
                        .put(MappingXmlConstants.ATTR_POSITION, fieldBinding.getPosition().toString());
            }
            if (fieldBinding.getDefaultValue() != null
                    && fieldBinding.getDefaultValue().length() > 0) {
                fieldAttributes
                        .put(MappingXmlConstants.ATTR_DEFAULT_VALUE, fieldBinding.getDefaultValue());
            }

            xml.openTag(tagName, fieldAttributes);
            fieldAttributes = null;
            // Field and selector bindings have no children, so their element is closed right after
            // it is opened.
            xml.closeTagInCurrentLine();
        } else if (binding instanceof FieldGroupBinding) {
            FieldGroupBinding fieldGroupBinding = (FieldGroupBinding) binding;

            Map fieldGroupAttributes = new LinkedHashMap();

            fieldGroupAttributes.put(MappingXmlConstants.ATTR_FIELD_GROUP, binding.getId());
            if (fieldGroupBinding.getCustomName() != null
                    && fieldGroupBinding.getCustomName().length() > 0) {
                fieldGroupAttributes.put(MappingXmlConstants.ATTR_CUSTOM_NAME,
                        fieldGroupBinding.getCustomName());
            }
            // The group's size is written under the quantity attribute, which MappingParser reads
            // back into setSize.
            if (fieldGroupBinding.getSize() != null) {
                fieldGroupAttributes.put(MappingXmlConstants.ATTR_QUANTITY,
                        fieldGroupBinding.getSize().toString());
            }

            // The group element stays open until all of its children are written, so nested
            // bindings appear inside it.
            xml.openTag(MappingXmlConstants.TAG_FIELD_GROUP_BINDING, fieldGroupAttributes);
            fieldGroupAttributes = null;

            Iterator iter = fieldGroupBinding.getBindings();
            while (iter.hasNext()) {
                generate((Binding) iter.next(), xml);
            }

            xml.closeTag();

        } else if (binding instanceof FieldSetBinding) {
            FieldSetBinding fieldSetBinding = (FieldSetBinding) binding;

            Map fieldSetAttributes = new LinkedHashMap();

            // A field set carries only its id and no other attributes.
            fieldSetAttributes.put(MappingXmlConstants.ATTR_FIELD_SET, fieldSetBinding.getId());
            xml.openTag(MappingXmlConstants.TAG_FIELD_SET_BINDING, fieldSetAttributes);
            fieldSetAttributes = null;

            Iterator iter = fieldSetBinding.getBindings();
            while (iter.hasNext()) {
                generate((Binding) iter.next(), xml);
            }

            xml.closeTag();

        }
    }

}
