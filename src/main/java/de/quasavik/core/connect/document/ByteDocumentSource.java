/*
 * Wraps an in-memory XML byte array as a DocumentSource. The constructor asks
 * ReadXmlEncodingParser once for the document's charset and stores it, and getContent later
 * decodes the same bytes with that charset. Each getInputStream call builds a fresh stream over
 * the same array, so callers can read it any number of times until release drops the array.
 */
package de.quasavik.core.connect.document;

import de.quasavik.core.connect.document.util.ReadXmlEncodingParser;
import de.quasavik.core.connect.util.Contract;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ByteDocumentSource implements DocumentSource {

	private byte[] content;
	private String charset;

	protected ByteDocumentSource(byte content[]) {
		super();

		Contract.verify(content != null, "content ist erforderlich");

		ReadXmlEncodingParser parser = new ReadXmlEncodingParser();
		try {

			String charset = parser.getEncoding(new ByteArrayInputStream(content));
			if (charset == null)
				throw new IllegalArgumentException("Der Zeichensatz des XML-Dokuments konnte nicht ermittelt werden.");
			this.charset = charset;

		} catch (SAXException e) {
			// Each of the four parser failures becomes an IllegalArgumentException carrying the
			// cause's message, so construction fails before the content field is set.
			throw new IllegalArgumentException("Ungültiges XML-Dokument: " + e.getMessage() + ".");
		} catch (IOException e) {
			throw new IllegalArgumentException("Ungültiges XML-Dokument: " + e.getMessage() + ".");
		} catch (ParserConfigurationException e) {
			throw new IllegalArgumentException("Ungültiges XML-Dokument: " + e.getMessage() + ".");
		} catch (FactoryConfigurationError e) {
			throw new IllegalArgumentException("Ungültiges XML-Dokument: " + e.getMessage() + ".");
		}

		// The array is assigned only after a charset has been found, so a finished instance has
		// both fields filled.
		this.content = content;

	}

	/**
	 * Der InputStream benutzt keinen Puffer.
	 * 
	 * @return InputStream
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}

	public String getEncoding() {
		return charset;
	}

	public long getLength() {
		return content.length;
	}

	public String getContent() {
		try {
			return new String(content, getEncoding());
		} catch (UnsupportedEncodingException e) {
			// Sollte nie passieren
			throw new RuntimeException(e);
		}
	}

	public void release() {
		// Callers must not read from this source after release, because every accessor uses the
		// array.
		content = null;
	}

}
