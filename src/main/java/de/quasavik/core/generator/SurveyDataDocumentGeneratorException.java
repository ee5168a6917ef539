package de.quasavik.core.generator;

/**
 * Ausnahme, die bei der Erzeugung von Erhebungsdaten-Dokumenten auftritt.
 */
public class SurveyDataDocumentGeneratorException extends Exception
{
	/**
	 * Konstruktor.
	 */
	public SurveyDataDocumentGeneratorException(String message, Throwable cause)
	{
		// Checked exception, so callers must catch it or declare it. Message and cause are passed
		// to Exception unchanged.
		super(message, cause);
	}

	/**
	 * Konstruktor.
	 */
	public SurveyDataDocumentGeneratorException(String message)
	{
		super(message);
	}

	/**
	 * Konstruktor.
	 */
	public SurveyDataDocumentGeneratorException(Throwable cause)
	{
		super(cause);
	}
}
