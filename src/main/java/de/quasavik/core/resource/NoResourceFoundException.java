/*
 * Exception that carries a numeric reason code and derives its message from a static table keyed
 * by that code.
 */
package de.quasavik.core.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Exception die auf eine fehlende Ressource hinweist.
 * 
 *
 */
public final class NoResourceFoundException extends Exception {
	
	public static final int NO_RESOURCE = 0;
	public static final int NO_RESOURCE_FOR_STAT_ID = 1;
	public static final int NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE = 2;
	public static final int NO_RESOURCE_FOR_REPORTING_PERIOD = 3;
	public static final int NO_RESOURCE_FOR_COLLECTOR = 4;
	
	/**
	 * Filled once in the static block, with one entry for each public reason constant.
	 */
	private static Map MESSAGES = new HashMap();

	static {
		MESSAGES.put(new Integer(NO_RESOURCE), "Keine Ressource vorhanden.");
		MESSAGES.put(new Integer(NO_RESOURCE_FOR_STAT_ID), "Keine Ressource f\u00fcr StatistikId vorhanden.");
        MESSAGES.put(new Integer(NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE), "Keine Ressource f\u00fcr Berichtszeitraumtyp vorhanden.");
        MESSAGES.put(new Integer(NO_RESOURCE_FOR_REPORTING_PERIOD), "Keine Ressource f\u00fcr Berichtszeitraum vorhanden.");
		MESSAGES.put(new Integer(NO_RESOURCE_FOR_COLLECTOR), "Keine Ressource f\u00fcr Berichtsempf\u00e4nger vorhanden.");
	}
	
	private int reason;
	
	public NoResourceFoundException(int reason) {
		this.reason = reason;
	}
	
	public int getReason() {
		return this.reason;
	}
	
	/**
	 * The only constructor passes no message to the superclass, so this falls back to the table
	 * text.
	 */
	public String getMessage() {
		String message = super.getMessage();
		if (message == null) {
			message = getDefaultMessage();
		}
		return message;
	}
	
	private String getDefaultMessage() {
		String message = (String) MESSAGES.get(new Integer(reason));
		// Codes outside the table still produce text; for example, reason 7 gives a message ending
		// in "(7).".
		if (message == null) {
			message = "Keine Ressource gefunden (" + reason + ").";
		}
		return message;
	}
}
