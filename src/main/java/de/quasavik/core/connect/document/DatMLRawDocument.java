/*
 * Holds a DatML-RAW-D XML document by passing every setDocument and getDocument overload straight
 * to the matching setContent or getContent of XMLDocument. It supplies the expected root element
 * name and checks the root element's version and xmlns attributes, throwing ValidationException
 * when they don't fit.
 */
package de.quasavik.core.connect.document;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.Attributes;

/**
 * Container für die DatML-RAW-D Definition. Am besten wird zum setzen des Dokuments die Klasse
 * {@link de.quasavik.core.connect.document.DocumentSourceFactory} benutzt.
 * 
 */
public class DatMLRawDocument extends XMLDocument {

	private static final String ROOT_ELEMENT = "DatML-RAW-D";
	private static final String VERSION_1_0 = "1.0";
	private static final String XMLNS_URI = "http://www.quasavik.de/schema/datml-raw/";

	public DatMLRawDocument() {
	}

	/**
	 * Diese Methode sollte nur von intern benutzt werden. Benutzen sie dafür
	 * {@link de.quasavik.core.connect.document.DocumentSourceFactory}
	 * 
	 * @param source
	 * @throws ValidationException
	 */
	public void setDocument(DocumentSource source) throws ValidationException {
		setContent(source);
	}

	public void setDocument(String source) throws ValidationException {
		setContent(source);
	}

	public void setDocument(Source source) throws TransformerException, ValidationException {
		setContent(source);
	}

	public void setDocument(Source source, Source style) throws TransformerException, ValidationException {
		setContent(source, style);
	}

	public String getDocument() {
		return getContent();
	}

	public void getDocument(Result result) throws TransformerException {
		getContent(result);
	}

	public void getDocument(Source style, Result result) throws TransformerException {
		getContent(style, result);
	}

	/**
	 * Kopierkonstruktor
	 * 
	 * @param other
	 */
	public DatMLRawDocument(final DatMLRawDocument other) {
		super(other);
	}

	@Override
	protected String getRootElement() {
		return ROOT_ELEMENT;
	}

	@Override
	protected void validateRootElement(Attributes attrs) throws ValidationException {
		// msg stays null when the attributes pass; whichever rule fails sets it, and the single
		// throw at the end reports it.
		String msg = null;

		String value = attrs.getValue("version");
		if (value == null) {

			msg = "Keine Versionsangabe enthalten";

		} else {

			// A missing namespace is accepted only for version 1.0: version="1.0" without xmlns
			// passes, version="2.0" without xmlns fails with the missing-namespace message, and
			// any given xmlns passes only if it starts with XMLNS_URI, whatever the version.
			String xmlns = attrs.getValue("xmlns");
			if (xmlns == null) {

				if (!VERSION_1_0.equals(value)) {
					msg = "Kein Namensraum angegeben";
				}

			} else if (xmlns.startsWith(XMLNS_URI) == false) {

				msg = "Falscher Namensraum enthalten: " + xmlns;

			}

		}

		// Without a version attribute the namespace is never looked at, so that message is the
		// only one reported.
		if (msg != null) {
			throw new ValidationException(msg);
		}

	}

}
