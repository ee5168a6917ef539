/*
 * Builds a six-character time id from a four-character year, an optional sub-year period kind and
 * a period number. It checks the inputs in order, year first, then kind, then number, and throws a
 * separate exception for each kind of bad input. The result is the last two year characters, then
 * a one-digit kind code, then the period number padded to three digits.
 */
package de.quasavik.core.connect.util;

public class Converter {

	/**
	 * 
	 * @param jahr
	 * @param interpreter Halbjahr Semester Quartal Monat
	 * @param zeitraum
	 * @return zeitId
	 * @throws BZRJahrException
	 * @throws BZRInterpreterException
	 * @throws BZRZeitraumException
	 */
	public static String convertBzrToTimeId(String jahr, String interpreter, String zeitraum) throws BZRJahrException, BZRInterpreterException, BZRZeitraumException {

		// Built up by appending, so each later step depends on the earlier parts already being in
		// place.
		String ret = "";

		// Only the length is checked, not that the characters are digits: "2023" contributes "23",
		// while a null year throws NullPointerException here.
		if (jahr.length() == 4) {

			// Jahr - zweistellig
			ret += jahr.substring(2, 4);

			// Zeitraum
			if (interpreter != null && !interpreter.equals("")) {

				// Both sides are lower-cased, so "HALBJAHR" or "halbjahr" also match.
				if (interpreter.toLowerCase().equals("Halbjahr".toLowerCase())) {

					// Kind codes are 1 for "Halbjahr", 2 for "Semester", 3 for "Quartal", 4 for
					// "Monat" and 0 when no kind is given.
					ret += "1";

					// Calling equals on zeitraum means a null period number with a given kind
					// throws NullPointerException rather than BZRZeitraumException.
					if (zeitraum.equals("1") || zeitraum.equals("01") || zeitraum.equals("001"))
						ret += "001";
					else if (zeitraum.equals("2") || zeitraum.equals("02") || zeitraum.equals("002"))
						ret += "002";
					else
						throw new BZRZeitraumException("Fehlerhafte Angabe ('" + zeitraum + "') des Zeitraumes");

				} else if (interpreter.toLowerCase().equals("Semester".toLowerCase())) {

					ret += "2";

					if (zeitraum.equals("1") || zeitraum.equals("01") || zeitraum.equals("001"))
						ret += "001";
					else if (zeitraum.equals("2") || zeitraum.equals("02") || zeitraum.equals("002"))
						ret += "002";
					else
						throw new BZRZeitraumException("Fehlerhafte Angabe ('" + zeitraum + "') des Zeitraumes");

				} else if (interpreter.toLowerCase().equals("Quartal".toLowerCase())) {

					ret += "3";

					if (zeitraum.equals("1") || zeitraum.equals("01") || zeitraum.equals("001"))
						ret += "001";
					else if (zeitraum.equals("2") || zeitraum.equals("02") || zeitraum.equals("002"))
						ret += "002";
					else if (zeitraum.equals("3") || zeitraum.equals("03") || zeitraum.equals("003"))
						ret += "003";
					else if (zeitraum.equals("4") || zeitraum.equals("04") || zeitraum.equals("004"))
						ret += "004";
					else
						throw new BZRZeitraumException("Fehlerhafte Angabe ('" + zeitraum + "') des Zeitraumes");

				} else if (interpreter.toLowerCase().equals("Monat".toLowerCase())) {

					ret += "4";

					// Worked example: year "2023", kind "monat", period "7" gives "23" + "4" +
					// "007" = "234007".
					if (zeitraum.equals("1") || zeitraum.equals("01") || zeitraum.equals("001"))
						ret += "001";
					else if (zeitraum.equals("2") || zeitraum.equals("02") || zeitraum.equals("002"))
						ret += "002";
					else if (zeitraum.equals("3") || zeitraum.equals("03") || zeitraum.equals("003"))
						ret += "003";
					else if (zeitraum.equals("4") || zeitraum.equals("04") || zeitraum.equals("004"))
						ret += "004";
					else if (zeitraum.equals("5") || zeitraum.equals("05") || zeitraum.equals("005"))
						ret += "005";
					else if (zeitraum.equals("6") || zeitraum.equals("06") || zeitraum.equals("006"))
						ret += "006";
					else if (zeitraum.equals("7") || zeitraum.equals("07") || zeitraum.equals("007"))
						ret += "007";
					else if (zeitraum.equals("8") || zeitraum.equals("08") || zeitraum.equals("008"))
						ret += "008";
					else if (zeitraum.equals("9") || zeitraum.equals("09") || zeitraum.equals("009"))
						ret += "009";
					else if (zeitraum.equals("10") || zeitraum.equals("010"))
						ret += "010";
					else if (zeitraum.equals("11") || zeitraum.equals("011"))
						ret += "011";
					else if (zeitraum.equals("12") || zeitraum.equals("012"))
						ret += "012";
					else
						throw new BZRZeitraumException("Fehlerhafte Angabe ('" + zeitraum + "') des Zeitraumes");

				} else
					throw new BZRInterpreterException("Fehlerhafte Angabe ('" + interpreter + "') des unterj\u00e4;hrige Berichtszeitraumes");

			} else {

				// kein unterjaehriger Zeitraum: die Daten gelten fuer das gesamte Jahr
				ret += "0";
				// Without a kind, the period number must also be null or empty, giving for example
				// "230000" for "2023".
				if (zeitraum == null || zeitraum.equals(""))
					ret += "000";
				else
					throw new BZRZeitraumException("Wenn der interpreter als 'NULL' oder LEER angegeben wurde, muss auch der Zeitraum 'NULL' oder LEER sein");
			}
		}
		else
			throw new BZRJahrException("Fehlerhafte Angabe ('" + jahr + "') des Jahres");

		// On every path that returns, the result is exactly six characters long.
		return ret;
	}

}
