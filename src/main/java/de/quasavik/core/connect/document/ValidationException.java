/*
 * Checked exception for documents that fail validation, carrying either a plain message or the
 * location details of a SAX parse error. The SAX constructor copies the public and system IDs,
 * line and column, and toString formats them into one diagnostic line.
 */
package de.quasavik.core.connect.document;

import org.xml.sax.SAXParseException;

public class ValidationException extends Exception {

	private String publicId = null;
	private String systemId = null;
	/**
	 * -1 marks an unknown position, which the message-only constructor leaves in place.
	 */
	private int line = -1;
	private int column = -1;

	/**
	 * Fehlermeldung
	 * 
	 * @param message
	 */
	public ValidationException(String message) {
		super(message);
	}

	/**
	 * Fehler aus Saxparser uebernehmen
	 * 
	 * @param exc
	 */
	public ValidationException(SAXParseException exc) {
	    // The SAX exception's wrapped cause, not the SAXParseException itself, becomes this
	    // exception's cause.
	    super(exc.getMessage(), exc.getException());
	    publicId = exc.getPublicId();
	    systemId = exc.getSystemId();
	    line = exc.getLineNumber();
	    column = exc.getColumnNumber();
	}

	public String getPublicId() {
	    return publicId;
	}

	public String getSystemId() {
	    return systemId;
	}

	public int getLineNumber() {
	    return line;
	}

	public int getColumnNumber() {
	    return column;
	}

	/** Fehlermeldung mit Quelle, Zeile und Spalte. */
	public String toString() {
	    StringBuffer str = new StringBuffer();
	    str.append(getClass().getName());
	    str.append(": ");
	    String systemId = this.systemId;
	    String publicId = this.publicId;
	    if (publicId != null) {
	        int index = publicId.lastIndexOf('/');
	        if (index != -1) {
	            publicId = publicId.substring(index + 1);
	        }
	        str.append(publicId);
	        str.append(':');
	    }
	    if (systemId != null) {
	        int index = systemId.lastIndexOf('/');
	        if (index != -1) {
	            systemId = systemId.substring(index + 1);
	        }
	        str.append(systemId);
	        str.append(':');
	    }
	    str.append(line);
	    str.append(':');
	    str.append(column);
	    str.append(": ");
	    str.append(getMessage());
	    return str.toString();
	}

}
