package de.quasavik.core.connect.document;

import java.io.InputStream;

/**
 * A common view of an XML document held as bytes, text or a file. release frees the backing data,
 * so content access is not expected afterwards.
 */
public interface DocumentSource {

	/**
	 * Liefert den Inhalt des Dokuments als InputStream. Der InputStream ist immer gepuffert!
	 * 
	 * @return
	 */
	public abstract InputStream getInputStream();

	/**
	 * Liefert den Zeichensatz des XML-Dokuments
	 * 
	 * @return Der Zeichensatz
	 */
	public abstract String getEncoding();

	/**
	 * Liefert die Zeichenlänge des Dokuments (byte)
	 * 
	 * @return Länge
	 */
	public abstract long getLength();

	/**
	 * Liefert den Inhalt des Dokuments als String
	 * 
	 * @return Der Inhalt des Dokuments
	 */
	public abstract String getContent();

	/**
	 * Gibt den Buffer wieder frei.
	 */
	public abstract void release();

}
