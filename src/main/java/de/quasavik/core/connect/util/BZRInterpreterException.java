package de.quasavik.core.connect.util;

/**
 * This exception is thrown when an inter-BZR request is made
 * but the syntax does not meet the requirements.
 */
public class BZRInterpreterException
		extends IllegalArgumentException {

	/**
	 * Fixed so serialized instances stay readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 8052014189635964127L;

	public BZRInterpreterException(String msg) {
		super(msg);
	}

}
