/*
 * Builds a MetaMapping from mapping XML as a SAX handler, creating the binding tree while elements
 * open and closing it again as they end. Two fields track the position in the tree:
 * currentBindingGroup is the group that new field and field-group bindings are added to, and
 * currentBinding is the binding opened last. The meta-mapping element has to come first, because
 * endElement rejects any closing tag while no mapping exists, and the document and message
 * bindings must sit directly below it. Parser errors and warnings are both rethrown, so any
 * problem reported by the parser aborts the parse.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.model.MetaMapping;
import de.quasavik.core.map.model.MetaMappingBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for MetaMappings
 *
 */
public class MetaMappingParser {

	/**
	 * XML parser implementation
	 */
	protected static class XmlParser extends DefaultHandler {

		/**
		 * Stays null until the meta-mapping start tag is seen, so getMapping returns null for
		 * input that never reached it.
		 */
		private MetaMapping mapping;
		private StringBuffer buffer = new StringBuffer();
		/**
		 * Moves down when a field group, document or message binding opens and back up through
		 * getParent when that element ends.
		 */
		private BindingGroup currentBindingGroup;
		/**
		 * The document and message checks read this field to require that their element sits
		 * directly under the MetaMapping.
		 */
		private Binding currentBinding;

		public XmlParser() {
			mapping = null;
			currentBindingGroup = null;
			currentBinding = null;
		}

		public MetaMapping getMapping() {
			return mapping;
		}


		public void startElement(String uri,
				String localName,
				String qName,
				Attributes attributes) throws SAXException {

			// Cleared at every start tag, so text appended by characters starts fresh for each
			// element.
			buffer.delete(0, buffer.length());

			// Unlike the other tags, the field binding tag is matched without regard to case.
			if (MappingXmlConstants.TAG_FIELD_BINDING.equalsIgnoreCase(qName))	{
				// A field binding is accepted only while the current group is a FieldSetBinding or
				// a FieldGroupBinding; otherwise the parse stops with a SAXException.
				if (!(currentBindingGroup instanceof FieldSetBinding) && !(currentBindingGroup instanceof FieldGroupBinding)) {
					throw new SAXException("Ein FieldBinding darf nur unterhalb eines Dokument-, Message- oder FieldGroupBindings vorkommen.");
				}

				String field = attributes.getValue(MappingXmlConstants.ATTR_FIELD);

				if (field != null && field.length() > 0) {
					FieldBinding fieldBinding = new FieldBinding(field);

					String customName = attributes.getValue(MappingXmlConstants.ATTR_CUSTOM_NAME);
					if (customName != null) {
						fieldBinding.setCustomName(customName);
					}

					String position = attributes.getValue(MappingXmlConstants.ATTR_POSITION);
					if (position != null)
					{
						// The value is trimmed before it is converted, so " 3 " becomes 3; text
						// that is not a number raises a NumberFormatException rather than a
						// SAXException.
						fieldBinding.setPosition(new Integer(position.trim()));
					}

					String defaultValue = attributes.getValue(MappingXmlConstants.ATTR_DEFAULT_VALUE);
					if (defaultValue != null)
					{
						fieldBinding.setDefaultValue(defaultValue);
					}

					currentBindingGroup.addBinding(fieldBinding);

					// A field binding becomes the current binding but not the current group, so no
					// further binding can be attached below it.
					currentBinding = fieldBinding;
				}
				else {
					throw new SAXException("Kein Feldname angegeben.");
				}

			}
			else if (MappingXmlConstants.TAG_FIELD_GROUP_BINDING.equals(qName)) {
				if (!(currentBindingGroup instanceof FieldSetBinding) && !(currentBindingGroup instanceof FieldGroupBinding)) {
					throw new SAXException("Ein FieldGroupBindung darf nur unterhalb eines Dokument-, Message- oder FieldGroupBindings vorkommen.");
				}

				String group = attributes.getValue(MappingXmlConstants.ATTR_FIELD_GROUP);
				if (group != null && group.length() > 0) {
					FieldGroupBinding groupBinding = new FieldGroupBinding(group);

					String customName = attributes.getValue(MappingXmlConstants.ATTR_CUSTOM_NAME);
					if (customName != null) {
						groupBinding.setCustomName(customName);
					}

					String quantity = attributes.getValue(MappingXmlConstants.ATTR_QUANTITY);
					if (quantity != null)
					{
						groupBinding.setSize(new Integer(quantity.trim()));
					}

					currentBindingGroup.addBinding(groupBinding);

					// The new group becomes the target for nested bindings until its end tag moves
					// back to the parent.
					currentBindingGroup = groupBinding;
					currentBinding = groupBinding;
				}
				else {
					throw new SAXException("Kein Feldgruppenname angegeben.");
				}

			}
			else if (MappingXmlConstants.TAG_META_MAPPING.equals(qName)) {
				String resourceId = attributes.getValue(MappingXmlConstants.ATTR_RESOURCE_ID);
				if (resourceId == null || resourceId.length() == 0) {
					throw new SAXException("Keine Resource-ID angegeben.");
				}

				String name = attributes.getValue(MappingXmlConstants.ATTR_NAME);
				if (name == null || name.length() == 0) {
					// A missing or empty name falls back to the builder's default name.
					name = MetaMappingBuilder.META_DATEN_BINDING_NAME;
				}

				// Benutzerspezifischer Name
				String customName = attributes.getValue(MappingXmlConstants.ATTR_CUSTOM_NAME);

				// Erstellungsdatum
				String creationDateStr = attributes.getValue(MappingXmlConstants.ATTR_CREATION_DATE);
				String creationTimeStr = attributes.getValue(MappingXmlConstants.ATTR_CREATION_TIME);
				Date creationDate = null;
				// The date is read only when both date and time are present; the two strings are
				// joined and parsed with the two patterns joined the same way, and if parsing
				// fails the stack trace is printed and the creation date stays null.
				if (creationDateStr != null && creationTimeStr != null) {
					SimpleDateFormat format = new SimpleDateFormat(MappingXmlConstants.DATE_FORMAT + MappingXmlConstants.TIME_FORMAT);
					try {
						creationDate = format.parse(creationDateStr + creationTimeStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				mapping = new MetaMapping(resourceId, name);
				mapping.setCustomName(customName);
				mapping.setCreationDate(creationDate);

				// The MetaMapping serves as both the root group and the current binding, which is
				// what the document and message checks look for.
				currentBindingGroup = mapping;
				currentBinding = mapping;
			}
			else if (MappingXmlConstants.TAG_DOCUMENT_BINDING.equals(qName)) {
				if (!(currentBinding instanceof MetaMapping)) {
					throw new SAXException("Ein DocumentBinding darf nur direkt unterhalb eines MetaMappings vorkommen.");
				}

				FieldSetBinding documentBinding = new FieldSetBinding(MetaMappingBuilder.DOCUMENT_FIELD_SET_NAME);
				mapping.setDocumentBinding(documentBinding);

				currentBindingGroup = documentBinding;
				currentBinding = documentBinding;
			}
			else if (MappingXmlConstants.TAG_MESSAGE_BINDING.equals(qName)) {
				if (!(currentBinding instanceof MetaMapping)) {
					throw new SAXException("Ein MessageBinding darf nur direkt unterhalb eines MetaMappings vorkommen.");
				}

				FieldSetBinding messageBinding = new FieldSetBinding(MetaMappingBuilder.MESSAGE_FIELD_SET_NAME);
				mapping.setMessageBinding(messageBinding);

				currentBindingGroup = messageBinding;
				currentBinding = messageBinding;
			}
		}

		public void endElement(String uri,
				String localName,
				String qName) throws SAXException {

			// Any end tag that arrives before a meta-mapping start tag counts as a wrong format.
			if (mapping == null) {
				throw new SAXException("MetaMapping wurde noch nicht erstellt. Falsches Format.");
			}
			if (MappingXmlConstants.TAG_FIELD_GROUP_BINDING.equals(qName)) {
				// Returns to the enclosing group; the three group-ending tags are handled the same
				// way.
				currentBindingGroup = currentBindingGroup.getParent();
				currentBinding = currentBindingGroup;
			}
			else if (MappingXmlConstants.TAG_DOCUMENT_BINDING.equals(qName)) {
				currentBindingGroup = currentBindingGroup.getParent();
				currentBinding = currentBindingGroup;
			}
			else if (MappingXmlConstants.TAG_MESSAGE_BINDING.equals(qName)) {
				currentBindingGroup = currentBindingGroup.getParent();
				currentBinding = currentBindingGroup;
			}
			else if (MappingXmlConstants.TAG_META_MAPPING.equals(qName)) {
				// Closing the meta mapping requires that both a document binding and a message
				// binding were read.
				if (mapping.getDocumentBinding() == null) {
					throw new SAXException("Kein DocumentBinding vorhanden.");
				}
				if (mapping.getMessageBinding() == null) {
					throw new SAXException("Kein MessageBinding vorhanden.");
				}
			}
		}

		public void characters(char[] ch, int start,
				int length)
		throws SAXException {
			buffer.append(ch, start, length);
		}

		/**
		 * Rethrowing turns recoverable errors into failures that end the parse.
		 */
		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void warning(SAXParseException exception) throws SAXException {
			throw exception;
		}

	}
}
