package de.quasavik.core.connect.document;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.Attributes;

/**
 * Container für die DatML-RES-D Definition. Am besten wird zum setzen des Dokuments die Klasse
 * {@link de.quasavik.core.connect.document.DocumentSourceFactory} benutzt.
 * 
 */
public class DatMLResDocument extends XMLDocument {

	/**
	 * Returned by getRootElement. No version or namespace constant exists for this type.
	 */
	private static final String ROOT_ELEMENT = "DatML-RES-D";

	public DatMLResDocument() {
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
	public DatMLResDocument(final DatMLResDocument other) {
		super(other);
	}

	protected String getRootElement() {
		return ROOT_ELEMENT;
	}

	/**
	 * No attribute is checked, so any version or namespace on the root element passes this step.
	 */
	protected void validateRootElement(Attributes attrs) throws ValidationException {

	}

}
