/*
 * Checked exception for storage or resource management failures, carrying a message, a cause, or
 * both.
 */
package de.quasavik.core.resource;

/**
 * Fehler der Speichervorrichtung oder der Ressourceverwaltung.
 */
public class ResourceStorageException extends Exception {

	public ResourceStorageException(String message) {
		super(message);
	}

	public ResourceStorageException(Throwable cause) {
		super(cause);
	}

	public ResourceStorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
