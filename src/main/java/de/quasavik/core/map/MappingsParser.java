/*
 * Parses a mapping file whose root element may be either mapping or metaMapping and returns the
 * result as a BindingGroup. The nested handler looks at the first start tag and creates the
 * matching handler, MappingParser.XmlParser or MetaMappingParser.XmlParser. From then on it
 * forwards every start, end, character, warning and error event to that handler. The file methods
 * decode bytes with a given charset, ISO-8859-15 by default, before handing a reader to SAX.
 */
package de.quasavik.core.map;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser für ein SDF-Mappings und Instanziierer der Mapping-Formate
 * 
 */
public class MappingsParser {

	public BindingGroup parse(File file) throws ParserConfigurationException, SAXException,
			FactoryConfigurationError, IOException {
		return parse(file, MappingXmlConstants.ENCODING);
	}

	public BindingGroup parse(File file, String encoding)
			throws ParserConfigurationException, SAXException, FactoryConfigurationError,
			IOException {

		BindingGroup mapping = null;
		FileInputStream fIn = null;
		try {
			fIn = new FileInputStream(file);

			// SAX gets characters, so the encoding declared in the XML prolog is not consulted and
			// the caller's charset alone decides the decoding.
			Reader reader = new BufferedReader(new InputStreamReader(fIn, encoding));

			mapping = parse(reader);
			
			try {
				// Closing the BufferedReader also closes the InputStreamReader and the
				// FileInputStream beneath it. fIn is cleared so the finally block does not close
				// it a second time.
				reader.close();
				fIn = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			// Input-Stream schliessen, falls noch nicht geschehen.
			if (fIn != null) {
				try {
					// Reached only when parsing or reader setup threw. Close errors are swallowed
					// so the original exception propagates.
					fIn.close();
				} catch (Exception e) {

				}
			}
		}

		return mapping;
	}

	public BindingGroup parse(Reader reader) throws ParserConfigurationException, SAXException,
			FactoryConfigurationError, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// externe Entitäten nicht auflösen
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Switching off external entities keeps entity declarations from loading other files or
		// URLs while the document is parsed.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();

		XmlParser xmlParser = new XmlParser();
		parser.parse(new InputSource(reader), xmlParser);

		return xmlParser.getMapping();
	}

	/**
	 * XML-Parser, der in Abhaengigkeit vom Mapping-Tag konkrete Mapping-Parsers
	 * instanziiert.
	 * 
	 */
	private static class XmlParser extends DefaultHandler {

		/**
		 * At most one of the two handlers is created, chosen by the root tag.
		 */
		private MetaMappingParser.XmlParser metaMappingHandler = null;
		private MappingParser.XmlParser sdfMappingHandler = null;

		/**
		 * Null until the root element has been seen, then set once and kept for the rest of the
		 * document.
		 */
		private DefaultHandler delegate = null;

		public XmlParser() {

		}

		public BindingGroup getMapping() {

			BindingGroup mapping = null;

			// Returns null when no root was dispatched. Otherwise it returns the result of
			// whichever handler the root tag selected.
			if (metaMappingHandler != null) {
				mapping = metaMappingHandler.getMapping();
			} else if (sdfMappingHandler != null) {
				mapping = sdfMappingHandler.getMapping();
			}

			return mapping;
		}

		/**
		 * Wählt anhand des Wurzel-Tags den konkreten Parser und reicht
		 * das Start-Tag an ihn weiter.
		 * 
		 * @param uri
		 *                   uri
		 * @param localName
		 *                   Lokaler Name (ohne Namespace)
		 * @param qName
		 *                   qualifizierter Name (mit Namespace)
		 * @param attributes
		 *                   Attribute
		 * 
		 * @throws SAXException
		 *                    SAX-Fehler
		 */
		@Override
		public void startElement(final String uri, final String localName, final String qName,
				final Attributes attributes) throws SAXException {

			if (delegate != null) {
				delegate.startElement(uri, localName, qName, attributes);
			} else {
				// The root is selected only once. Later mapping or metaMapping tags go to the
				// handler already chosen, like any other tag.
				if (MappingXmlConstants.TAG_MAPPING.equals(qName)) {
					sdfMappingHandler = new MappingParser.XmlParser();
					delegate = sdfMappingHandler;
					delegate.startElement(uri, localName, qName, attributes);
				} else if (MappingXmlConstants.TAG_META_MAPPING.equals(qName)) {
					metaMappingHandler = new MetaMappingParser.XmlParser();
					delegate = metaMappingHandler;
					delegate.startElement(uri, localName, qName, attributes);
				} else {
					// Any other root tag is rejected before a handler exists, which stops the
					// parse.
					throw new SAXException("Unbekanntes Format: " + qName);
				}
			}
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName)
				throws SAXException {
			if (delegate != null) {
				delegate.endElement(uri, localName, qName);
			} else {
				// An end tag arriving without a chosen handler is reported as an unknown format.
				throw new SAXException("Unbekanntes Format: " + qName);
			}
		}

		@Override
		public void characters(final char[] ch, final int start, final int length)
				throws SAXException {
			if (delegate != null) {
				// Character data before the root is selected is dropped.
				delegate.characters(ch, start, length);
			}
		}

		@Override
		public void warning(SAXParseException e) throws SAXException {
			if (delegate != null) {
				// MappingParser.XmlParser does not override warning or error, so for mapping
				// documents the DefaultHandler behaviour applies and these events are ignored.
				// Before a root is chosen, they are rethrown and stop the parse.
				delegate.warning(e);
			} else {
				throw e;
			}
		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			if (delegate != null) {
				delegate.error(e);
			} else {
				throw e;
			}
		}

	}

}
