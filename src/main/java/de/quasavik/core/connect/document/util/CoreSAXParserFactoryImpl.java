package de.quasavik.core.connect.document.util;

/**
 * Die SAXParser-Factory, die XMLDocument während einer Transformation
 * vorschreibt: die von Xerces.
 */
public class CoreSAXParserFactoryImpl extends org.apache.xerces.jaxp.SAXParserFactoryImpl {
}
