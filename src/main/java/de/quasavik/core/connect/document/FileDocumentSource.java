/*
 * Exposes an XML file on disk as a DocumentSource that reads the file anew on every access instead
 * of keeping its bytes in memory. The constructor requires an existing regular file, opens one
 * stream so ReadXmlEncodingParser can determine the charset, and closes it again. getContent then
 * decodes the whole file with that charset through ReaderHelper. release deletes the file from
 * disk, so handing a file to this source gives up the file.
 */
package de.quasavik.core.connect.document;

import de.quasavik.core.connect.document.util.ReadXmlEncodingParser;
import de.quasavik.core.connect.document.util.ReaderHelper;
import de.quasavik.core.connect.util.Contract;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class FileDocumentSource implements DocumentSource {

	private File file;
	private String charset;

	protected FileDocumentSource(File file) {
		super();

		this.file = file;

		Contract.verify(this.file != null, "file ist erforderlich");
		Contract.verify(this.file.isFile(), "Datei muss existieren");

		ReadXmlEncodingParser parser = new ReadXmlEncodingParser();
		// getInputStream opens a buffered FileInputStream; the finally block below closes it
		// whether or not detection succeeds.
		InputStream in = getInputStream();
		try {

			String charset = parser.getEncoding(in);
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
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
					// Schlucken
				}
			}
		}

	}

	public InputStream getInputStream() {
		try {
			// If the file is removed or becomes unreadable after construction, this turns into a
			// RuntimeException wrapping FileNotFoundException.
			return new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public String getEncoding() {
		return charset;
	}

	public long getLength() {
		// This is the byte length on disk, which differs from getContent().length() for multi-byte
		// charsets.
		return file.length();
	}

	public String getContent() {

		InputStream in = null;
		StringBuffer buffer = new StringBuffer();
		try {
			in = getInputStream();
			Reader reader = new BufferedReader(ReaderHelper.createReader(in, getEncoding()));

			char buf[] = new char[1024];
			int len = 0;
			// Reads 1024 chars at a time and appends each chunk until read reports the end of the
			// stream.
			while ((len = reader.read(buf)) > 0) {
				buffer.append(buf, 0, len);
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
					// Schlucken
				}
			}
		}

		return buffer.toString();
	}

	public void release() {
		try {
			// Any exception from delete is only printed, and file is cleared either way, so later
			// accessors fail on the null file.
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		file = null;
	}

}
