package de.quasavik.core.connect.util;

/**
 * This exception is thrown when setting the year for a reporting period
 * but the year is out of the setting range.
 */
public class BZRJahrException
		extends IllegalArgumentException {

	/**
	 * Unchecked as an IllegalArgumentException, so callers need no throws clause.
	 */
	private static final long serialVersionUID = 640815911336007281L;

	public BZRJahrException(String msg) {
		super(msg);
	}

}
