/*
 * Checked exception for resource read failures, built from a message or a cause.
 */
package de.quasavik.core.resource;

/**
 * Fehler beim Lesen einer Ressource.
 */
public class ResourceException extends Exception {

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(Throwable cause) {
		super(cause);
	}
}
