package de.quasavik.core.connect.util;

/**
 * This exception is thrown when there is a illegal combination of month and day for a reporting period.
 */
public class BZRZeitraumException
		extends IllegalArgumentException {

	/**
	 * Catching IllegalArgumentException also catches this exception, so catch it first.
	 */
	private static final long serialVersionUID = -7529143226857617961L;

	public BZRZeitraumException(String msg) {
		super(msg);
	}

}
