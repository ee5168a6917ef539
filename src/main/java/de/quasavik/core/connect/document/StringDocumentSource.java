/*
 * Wraps an XML document already held as a Java String. To find its charset, the constructor
 * encodes the string as UTF-8 and passes those bytes to ReadXmlEncodingParser. Afterwards
 * getInputStream and getLength encode it with the detected charset, so the stream's bytes match
 * the declared encoding, while getContent returns the string itself without conversion.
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

public class StringDocumentSource implements DocumentSource {

	private String content;
	private Long length;
	private String charset;

	protected StringDocumentSource(String content) {
		super();

		Contract.verify(content != null, "content ist erforderlich");

		// In den Puffer uebernehmen
		this.content = content;

		ReadXmlEncodingParser parser = new ReadXmlEncodingParser();
		try {
			// UTF-8 is used only for detection, since the real charset is not known yet; content
			// must already be set because getBytes reads it.
			byte[] bytes = getUTF8Bytes();
			String charset = parser.getEncoding(new ByteArrayInputStream(bytes));
			if (charset == null)
				throw new IllegalArgumentException("Der Zeichensatz des XML-Dokuments konnte nicht ermittelt werden.");
			this.charset = charset;

		} catch (SAXException e) {
			throw new IllegalArgumentException("Ungültiges XML-Dokument: " + e.getMessage() + ".");
		} catch (IOException e) {
			throw new IllegalArgumentException("Ungültiges XML-Dokument: " + e.getMessage() + ".");
		} catch (ParserConfigurationException e) {
			throw new IllegalArgumentException("Ungültiges XML-Dokument: " + e.getMessage() + ".");
		} catch (FactoryConfigurationError e) {
			throw new IllegalArgumentException("Ungültiges XML-Dokument: " + e.getMessage() + ".");
		}

	}

	/**
	 * Der InputStream benutzt keinen Puffer.
	 * 
	 * @return InputStream
	 */
	public InputStream getInputStream() {

		// The string is encoded again on every call, and the byte count is cached so a later
		// getLength can skip encoding.
		byte[] bytes = getBytes();

		// Die Laenge merken
		length = new Long(bytes.length);

		return new ByteArrayInputStream(bytes);
	}

	public String getEncoding() {
		return charset;
	}

	public long getLength() {
		// length is filled lazily here or by getInputStream; for example "äb" gives 3 bytes with
		// charset UTF-8 but 2 with ISO-8859-1.
		if (length == null) {
			byte[] bytes = getBytes();
			length = new Long(bytes.length);
		}
		return length.longValue();
	}

	public String getContent() {

		return content;
	}

	public void release() {
		// Clearing length as well keeps a stale byte count from being reported for content that is
		// gone.
		content = null;
		length = null;
	}

	private byte[] getBytes() {
		return getBytes(charset);
	}

	private byte[] getUTF8Bytes() {
		return getBytes("UTF-8");
	}

	private byte[] getBytes(String charset) {

		try {
			// An unsupported charset name raises UnsupportedEncodingException, which is rethrown
			// unchecked.
			return content.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			// Sollte nie passieren
			throw new RuntimeException(e);
		}

	}

}
