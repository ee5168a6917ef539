/*
 * Static argument checks that each throw IncompleteRequestException with a German message when a
 * request parameter is missing or malformed, and return normally otherwise. Most follow one
 * pattern: a local message stays null while the value is acceptable and is set by the first
 * failing test, and a single throw at the end fires only if it was set. Required fields reject
 * null and empty strings, and length-bound fields are compared against the constants below.
 * Version strings are matched against a regular expression. None of the methods alter or return
 * the value.
 */
package de.quasavik.core.connect.transfer;

import de.quasavik.core.connect.IncompleteRequestException;
import de.quasavik.core.resource.util.CommonResourceId;
import de.quasavik.core.resource.util.DatMlRawVersion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gemeinsame Führ Ressourcen-, OSCI- und HTTPS-Protokoll notwendige Operationen
 */
public class CoreCommunicationInterface {

	/**
	 * Upper bound shared by survey and resource IDs: 32 characters pass, 33 fail.
	 */
	private static final int MAX_PARAM_LENGTH_DEFAULT = 32;

	/**
	 * Exact lengths required for statistic ID, reference period and collector; they equal the 4-,
	 * 6- and 2-character slices that ErhebungsId cuts from an ID.
	 */
	private static final int PARAM_LENGTH_STATISTIC_ID = 4;
	private static final int PARAM_LENGTH_REFERENCE_PERIOD = 6;
	private static final int PARAM_LENGTH_COLLECTOR = 2;

	public static void checkEntryStamp(String entryStamp)
			throws IncompleteRequestException {
		String message = null;
		// Only presence is checked; any non-empty stamp is accepted.
		if ((entryStamp == null) || (entryStamp.length() == 0)) {
			message = ("Kein Eingangsstempel angegeben!");
		}
		if (message != null) {
			throw new IncompleteRequestException(message);
		}
	}

	/**
	 *
	 * <br>
	 * entspricht: '^\d?\d\.\d$'
	 *
	 * @param resVersion
	 *            RES-Versionsnummer as String
	 */
	public static void checkDatMLRESVersion(String resVersion)
			throws IncompleteRequestException {
		
		// A null or empty version is accepted without error; only a supplied value has to match.
		if (resVersion != null && resVersion.length() > 0) {

			// One or two digits, a dot, then one digit: "1.0" and "12.3" pass, "123.4" and "1.10"
			// fail. The pattern is compiled anew on every call.
			Pattern p = Pattern.compile("^\\d?\\d\\.\\d$");
	    Matcher m = p.matcher (resVersion);
	    if (!m.matches()) {
		    throw new IncompleteRequestException("Ungueltige DatML/RES-Versionsangabe (" + resVersion +")!");
	    }
		}
	}

	public static void checkSurveyID(String surveyID)
			throws IncompleteRequestException {
		String message = null;
		if ((surveyID == null) || (surveyID.length() == 0)) {
			message = ("Keine Erhebungs-ID angegeben!");
		} else if (surveyID.length() > MAX_PARAM_LENGTH_DEFAULT) {
			/*
			 * Erhebungs-ID: hier max. 32 Zeichen
			 */
			message = ("Angegebene Erhebungs-ID ist ungueltig (" + surveyID + ")!");
		}

		if (message != null) {
			throw new IncompleteRequestException(message);
		}
	}

	public static void checkStatisticID(String statisticID)
			throws IncompleteRequestException {
		String message = null;
		if ((statisticID == null) || (statisticID.length() == 0)) {
			message = ("Keine Statistik-ID angegeben!");
		} else if (statisticID.length() != PARAM_LENGTH_STATISTIC_ID) {
			message = ("Angegebene Statistik-ID ist ungueltig (" + statisticID + ")!");
		}

		if (message != null) {
			throw new IncompleteRequestException(message);
		}
	}

	public static void checkReferencePeriod(String referencePeriod)
			throws IncompleteRequestException {
		String message = null;
		if ((referencePeriod == null) || (referencePeriod.length() == 0)) {
			message = ("Kein Berichtszeitraum angegeben!");
		} else if (referencePeriod.length() != PARAM_LENGTH_REFERENCE_PERIOD) {
			message = ("Angegebener Berichtszeitraum ungueltig ("
					+ referencePeriod + ")!");
		}

		if (message != null) {
			throw new IncompleteRequestException(message);
		}
	}

	/**
	 *
	 * Die Prüfung, ob ein Berichtsempfänger-Code ungültig ist, ist gegeben der
	 * Begrenzung (zwei Zeichen) nicht möglich.
	 *
	 * @param collector
	 */
	public static void checkCollector(String collector)
			throws IncompleteRequestException {
		String message = null;
		if ((collector == null) || (collector.length() == 0)) {
			message = ("Kein Berichtsempfaenger angegeben!");
		} else if (collector.length() != PARAM_LENGTH_COLLECTOR) {
			message = ("Angegebener Berichtsempfaenger ungueltig (" + collector + ")!");
		}

		if (message != null) {
			throw new IncompleteRequestException(message);
		}
	}

	public static void checkResourceID(String resourceID)
			throws IncompleteRequestException {
		// Unlike checkSurveyID, a null or empty resource ID passes; only one longer than 32
		// characters is rejected.
		String message = null;

		/*
		 * Resource-ID: hier max. 32 Zeichen
		 */
		if ((resourceID != null)
				&& (resourceID.length() > MAX_PARAM_LENGTH_DEFAULT)) {
			message = ("Angegebene Resource-ID ist ungueltig (" + resourceID + ")!");
		}

		if (message != null) {
			throw new IncompleteRequestException(message);
		}
	}

	/**
	 *
	 * <br>
	 * entspricht: '^\d?\d\.\d$'
	 *
	 * @param sdfVersion
	 *            SDF-Versionsnummer as String
	 */
	public static void checkDatMLSDFVersion(String sdfVersion)
			throws IncompleteRequestException {

		if (sdfVersion != null && sdfVersion.length() > 0) {

			Pattern p = Pattern.compile("^\\d?\\d\\.\\d$");
	    Matcher m = p.matcher (sdfVersion);
	    if (!m.matches()) {
		    throw new IncompleteRequestException("Ungueltige DatML/RES-Versionsangabe!");
	    }
		}
	}

	/**
	 * RAW-Version
	 *
	 * @param datMlRawVersion
	 */
	public static void checkDatMlRawVersion(String datMlRawVersion)
			throws IncompleteRequestException {
		// Validity is decided entirely by DatMlRawVersion.isValidPrettyDatMlRawVersion.
		if (!DatMlRawVersion.isValidPrettyDatMlRawVersion(datMlRawVersion)) {
			throw new IncompleteRequestException(
					"Ungueltige DatML/RAW-Versionsangabe.");
		}
	}

	public static void checkCommonResourceId(String resourceId)
			throws IncompleteRequestException {
		// Length must equal the constant exactly; length() is called without a null test, so the
		// argument must not be null.
		if (resourceId.length() != CommonResourceId.COMMON_RESOURCE_ID_LENGTH) {
			throw new IncompleteRequestException("Ungueltige allgemeine RessourceId.");
		}

	}

}
