package de.quasavik.core.connect.document;

import java.io.File;

/**
 * Klasse fuer die Bereitstellung von Instanzen eines bestimmten DocumentSource Objektes mit
 * statischen Methoden ohne Instanziierung.
 * 
 * 
 */
public class DocumentSourceFactory {

	/**
	 * The source constructors are protected, so outside the package these methods are the way in.
	 * Invalid XML or an unknown charset raises IllegalArgumentException.
	 */
	public static DocumentSource createDocumentSource(String content) {
		return new StringDocumentSource(content);
	}

	public static DocumentSource createDocumentSource(byte content[]) {
		return new ByteDocumentSource(content);
	}

	public static DocumentSource createDocumentSource(File file) {
		return new FileDocumentSource(file);
	}

	/**
	 * Privater Standardkonstruktor, um sicherzustellen dass die Factory-Klasse nicht instanziiert
	 * wird.
	 */
	private DocumentSourceFactory() {
	}

}
