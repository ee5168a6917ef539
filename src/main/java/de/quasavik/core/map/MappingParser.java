/*
 * Reads mapping XML into a Mapping object tree with a SAX parser. The public parse methods narrow
 * a file to a stream and a stream to an ISO-8859-15 reader, and the reader variant runs the nested
 * handler over it. The handler keeps the current binding group as a cursor. The mapping tag
 * creates the Mapping and points the cursor at it. Binding tags attach new bindings to the cursor,
 * and group and set tags move the cursor down on start and back up through getParent on end.
 * MappingsParser reuses the handler for documents whose root is the mapping tag.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.model.HelpFeatureBinding;
import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.quasavik.core.map.model.SelectorBinding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser für ein SDF-Mapping
 * 
 */
public class MappingParser {

	/**
	 * The stream is closed explicitly after a successful parse, so a failure while closing is only
	 * printed and the parsed mapping is still returned.
	 */
	public Mapping parse(File file) throws ParserConfigurationException, SAXException,
			FactoryConfigurationError, IOException {

		Mapping mapping = null;
		FileInputStream fIn = null;
		try {
			fIn = new FileInputStream(file);
			mapping = parse(fIn);
			try {
				fIn.close();
				// Clearing fIn tells the finally block that the stream is already closed. The
				// finally block then closes only when parsing threw, and it ignores close errors
				// so the original exception propagates.
				fIn = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			// Input-Stream schließen, falls noch nicht geschehen.
			if (fIn != null) {
				try {
					fIn.close();
				} catch (Throwable e) {

				}
			}
		}

		return mapping;
	}

	public Mapping parse(InputStream in) throws ParserConfigurationException, SAXException,
			FactoryConfigurationError, IOException {

		// SAX receives characters here, so the encoding named in the XML declaration is not used
		// and the bytes are always decoded as ISO-8859-15.
		Reader reader = new BufferedReader(new InputStreamReader(in, MappingXmlConstants.ENCODING));

		return parse(reader);
	}

	public Mapping parse(Reader reader) throws ParserConfigurationException, SAXException,
			FactoryConfigurationError, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// externe Entitäten nicht auflösen
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// With both kinds of external entity switched off, entity declarations in the document
		// cannot make the parser load other files or URLs.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();

		XmlParser xmlParser = new XmlParser();
		// Parsing runs to completion before this returns. Any SAXException thrown by the handler
		// aborts it.
		parser.parse(new InputSource(reader), xmlParser);

		// After a normal return, the mapping is never null. A root other than mapping is ignored
		// at its start tag, but its end tag fails checkMappingCreated.
		return xmlParser.getMapping();
	}

	protected static class XmlParser extends DefaultHandler {

		/**
		 * Collects character data. It is cleared at every start tag, so it holds only the text
		 * seen since the last one.
		 */
		private StringBuffer buffer = new StringBuffer();
		private Mapping mapping = null;
		/**
		 * The group that new bindings are added to. It starts at the mapping and follows the
		 * nesting of group and set elements.
		 */
		private BindingGroup currentBindingGroup = null;
		protected Binding currentBinding = null;

		public XmlParser() {

		}

		public Mapping getMapping() {

			return mapping;
		}

		/**
		 * Verarbeitet ein Start-Tag und erstellt das Mapping bzw. die Bindings.
		 * 
		 * @param uri
		 *            uri
		 * @param localName
		 *            Lokaler Name (ohne Namespace)
		 * @param qName
		 *            qualifizierter Name (mit Namespace)
		 * @param attributes
		 *            Attribute
		 * 
		 * @throws SAXException
		 *             SAX-Fehler
		 */
		@Override
		public void startElement(final String uri, final String localName, final String qName,
				final Attributes attributes) throws SAXException {

			buffer.delete(0, buffer.length());

			if (MappingXmlConstants.TAG_MAPPING.equals(qName)) {
				// The resource id is mandatory, and a missing or empty value aborts parsing.
				String resourceId = attributes.getValue(MappingXmlConstants.ATTR_RESOURCE_ID);
				if (resourceId == null || resourceId.length() == 0) {
					throw new SAXException("Keine Ressource-ID angegeben.");
				}
				String name = attributes.getValue(MappingXmlConstants.ATTR_NAME);
				if (name == null || name.length() == 0) {
					// fall back to resourceId in case of missing name attribute
					name = resourceId;
				}
				String customName = attributes.getValue(MappingXmlConstants.ATTR_CUSTOM_NAME);
				String helpFeatureStr = attributes.getValue(MappingXmlConstants.ATTR_HELP_FEATURE_CONFIG);
				// A missing or non-numeric helpFeatureConfig makes parseShort throw
				// NumberFormatException, which escapes as an unchecked exception and not as a
				// SAXException.
				short helpFeatureShort = Short.parseShort(helpFeatureStr);
				HelpFeatureConfigValue helpFeatureConfig = HelpFeatureConfigValue.getValueById(helpFeatureShort);
				String creationDateStr = attributes.getValue(MappingXmlConstants.ATTR_CREATION_DATE);
				String creationTimeStr = attributes.getValue(MappingXmlConstants.ATTR_CREATION_TIME);

				Date creationDate = null;
				// Both attributes are needed, and they are joined without a separator to match the
				// combined pattern. An unparsable value is only printed, creationDate stays null,
				// and the mapping is still built.
				if (creationDateStr != null && creationTimeStr != null) {
					SimpleDateFormat format = new SimpleDateFormat(MappingXmlConstants.DATE_FORMAT
							+ MappingXmlConstants.TIME_FORMAT);
					try {
						creationDate = format.parse(creationDateStr + creationTimeStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				mapping = new Mapping(resourceId, name);

				mapping.setCustomName(customName);

				mapping.setCreationDate(creationDate);
				
				mapping.setHelpFeatureConfig(helpFeatureConfig);

				// The Mapping is itself both a BindingGroup and a Binding. Pointing the cursor at
				// it makes top-level binding elements land directly in the mapping.
				currentBindingGroup = mapping;
				currentBinding = mapping;

			} else if (MappingXmlConstants.TAG_FIELD_BINDING.equals(qName)) {
				checkMappingCreated();

				String field = attributes.getValue(MappingXmlConstants.ATTR_FIELD);
				if (field == null || field.length() <= 0) {
					throw new SAXException("Kein Feldname angegeben.");
				}

				// Hilfeabfragen-Binding oder normales Binding?

				FieldBinding fieldBinding;
				// A field binding directly under the mapping becomes a HelpFeatureBinding, and any
				// deeper one stays a plain FieldBinding. MappingGenerator writes both with the
				// same fieldBinding tag, so the distinction is restored from the nesting alone.
				if (currentBindingGroup == mapping) {
					fieldBinding = new HelpFeatureBinding(field);
				} else {
					fieldBinding = new FieldBinding(field);
				}
				
				String customName = attributes.getValue(MappingXmlConstants.ATTR_CUSTOM_NAME);
				if (customName != null) {
					fieldBinding.setCustomName(customName);
				}
				String position = attributes.getValue(MappingXmlConstants.ATTR_POSITION);
				if (position != null) {
					// The value is trimmed before conversion, so " 3 " gives 3. A non-numeric
					// value throws NumberFormatException.
					fieldBinding.setPosition(new Integer(position.trim()));
				}
				String defaultValue = attributes.getValue(MappingXmlConstants.ATTR_DEFAULT_VALUE);
				if (defaultValue != null) {
					fieldBinding.setDefaultValue(defaultValue);
				}

				// Field bindings do not move the cursor, and their end tag is ignored, so the next
				// sibling is added to the same group.
				currentBindingGroup.addBinding(fieldBinding);
				currentBinding = fieldBinding;
				
			} else if (MappingXmlConstants.TAG_SELECTOR_BINDING.equals(qName)) {
				checkMappingCreated();

				// A selector binding nested inside a group or set is rejected.
				if (currentBindingGroup != mapping) {
					throw new SAXException(
							"Selektorbindings dürfen nur unterhalb des Mappings vorkommen.");
				}
				
				String field = attributes.getValue(MappingXmlConstants.ATTR_FIELD);
				if (field == null || field.length() <= 0) {
					throw new SAXException("Kein Feldname angegeben.");
				}
				
				SelectorBinding selectorBinding = new SelectorBinding(field);
				
				String customName = attributes.getValue(MappingXmlConstants.ATTR_CUSTOM_NAME);
				if (customName != null) {
					selectorBinding.setCustomName(customName);
				}
				String position = attributes.getValue(MappingXmlConstants.ATTR_POSITION);
				if (position != null) {
					selectorBinding.setPosition(new Integer(position.trim()));
				}
				String defaultValue = attributes.getValue(MappingXmlConstants.ATTR_DEFAULT_VALUE);
				if (defaultValue != null) {
					selectorBinding.setDefaultValue(defaultValue);
				}

				currentBindingGroup.addBinding(selectorBinding);
				currentBinding = selectorBinding;
				
			} else if (MappingXmlConstants.TAG_FIELD_GROUP_BINDING.equals(qName)) {
				checkMappingCreated();

				String fieldGroup = attributes.getValue(MappingXmlConstants.ATTR_FIELD_GROUP);
				if (fieldGroup == null || fieldGroup.length() <= 0) {
					throw new SAXException("Kein Feldgruppenname angegeben.");
				}
				FieldGroupBinding fieldGroupBinding = new FieldGroupBinding(fieldGroup);

				String customName = attributes.getValue(MappingXmlConstants.ATTR_CUSTOM_NAME);
				if (customName != null) {
					fieldGroupBinding.setCustomName(customName);
				}
				String quantity = attributes.getValue(MappingXmlConstants.ATTR_QUANTITY);
				if (quantity != null) {
					// Quantity is handled like position: it is trimmed, parsed as an Integer, and
					// fails with NumberFormatException when not numeric.
					fieldGroupBinding.setSize(new Integer(quantity.trim()));
				}

				currentBindingGroup.addBinding(fieldGroupBinding);
				// The new group becomes the cursor so that nested bindings go into it. endElement
				// moves the cursor back up.
				currentBindingGroup = fieldGroupBinding;
				currentBinding = fieldGroupBinding;

			} else if (MappingXmlConstants.TAG_FIELD_SET_BINDING.equals(qName)) {
				checkMappingCreated();

				String fieldSet = attributes.getValue(MappingXmlConstants.ATTR_FIELD_SET);
				if (fieldSet == null || fieldSet.length() <= 0) {
					throw new SAXException("Kein Satzname angegeben.");
				}
				FieldSetBinding fieldSetBinding = new FieldSetBinding(fieldSet);

				currentBindingGroup.addBinding(fieldSetBinding);
				// Like a field group, the set becomes the cursor for its children until its end
				// tag.
				currentBindingGroup = fieldSetBinding;
				currentBinding = fieldSetBinding;
			}
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName)
				throws SAXException {

			// Every end tag requires a mapping, so a document whose root is not mapping fails
			// here.
			checkMappingCreated();

			// Only group and set end tags pop the cursor. The end tags of mapping, field and
			// selector elements leave it unchanged.
			if (MappingXmlConstants.TAG_FIELD_GROUP_BINDING.equals(qName)
					|| MappingXmlConstants.TAG_FIELD_SET_BINDING.equals(qName)) {
				// Moving up to the parent makes bindings that follow the closed group attach to
				// the group that encloses it.
				currentBindingGroup = currentBindingGroup.getParent();
				currentBinding = currentBindingGroup;
			}

		}

		@Override
		public void characters(final char[] ch, final int start, final int length)
				throws SAXException {
			// SAX may deliver the text of one element in several chunks, so each chunk is
			// appended.
			buffer.append(ch, start, length);
		}

		private void checkMappingCreated() throws SAXException {
			if (mapping == null) {
				throw new SAXException("Mapping wurde noch nicht erstellt. Falsches Format?");
			}
		}

	}

}
