/*
 * Turns a compact time ID and a two-digit country code into German display text.
 * convertTimeIDToDescr splits the time ID into year, period type and period number, cleans the
 * number with stripLeadingZeros and names months through convertIntoMonth; convertLkzToDescr looks
 * the code up in a static table filled once when the class loads.
 */
package de.quasavik.core.map.editor.util;

import java.util.HashMap;

/**
 * Convenience class to convert a timeID or a Laenderkennzeichen into something 
 * the user can read.
 */
public class Converter
{
	/**
	 * Keys are two-character strings with a leading zero, so "8" does not match "08".
	 */
	private static final HashMap lkzToBundesland = new HashMap();
	
	static
	{
		lkzToBundesland.put( "08", "Baden-Württemberg" );
		lkzToBundesland.put( "09", "Bayern" );
		lkzToBundesland.put( "11", "Berlin" );
		lkzToBundesland.put( "12", "Brandenburg" );
		lkzToBundesland.put( "04", "Bremen" );
		lkzToBundesland.put( "02", "Hamburg" );
		lkzToBundesland.put( "06", "Hessen" );
		lkzToBundesland.put( "13", "Mecklenburg-Vorpommern" );
		lkzToBundesland.put( "03", "Niedersachsen" );
		lkzToBundesland.put( "05", "Nordrhein-Westfalen" );
		lkzToBundesland.put( "07", "Rheinland-Pfalz" );
		lkzToBundesland.put( "10", "Saarland" );
		lkzToBundesland.put( "14", "Sachsen" );
		lkzToBundesland.put( "15", "Sachsen-Anhalt" );
		lkzToBundesland.put( "01", "Schleswig-Holstein" );
		lkzToBundesland.put( "00", "StBA" );
		lkzToBundesland.put( "16", "Thüringen" );
		lkzToBundesland.put( "99", "Verbund" );
	}

	public static String convertTimeIDToDescr(String timeID) {
		// The time ID needs at least three characters or substring throws; the first two become
		// the year with "20" in front, e.g. "13" gives "2013".
		String jahr="20"+timeID.substring(0, 2);
		String interpreter=timeID.substring(2,3);
		String value=timeID.substring(3);
		value=stripLeadingZeros(value);
		
		// Trace: "13403" gives year "2013", type "4" and number "03", stripped to "3", so the
		// result is "März 2013"; "1231" gives "1. Quartal 2012". Type "0" discards the number.
		if (interpreter.equals("0")) { //0 steht fuer Jahr
			value="Jahr";
		} else if (interpreter.equals("1")) {//1 steht fuer Halbjahr
			value=value+". Halbjahr";
		} else if (interpreter.equals("2")) {//2 steht fuer Semester 
			if (value.equals("1"))
				value="Wintersemester";
			else if (value.equals("2"))
				value="Sommersemester";
			else
				value="ungültiger Wert für Semester";
		} else if (interpreter.equals("3")) {//3 steht fuer Quartal
			value=value+". Quartal";
		} else if (interpreter.equals("4")) {//4 steht fuer Monat
			value=convertIntoMonth(value);
		} else if (interpreter.equals("5")) {//5 steht fuer Woche
			value=value+". Woche";
		} else {//alles andere steht fuer Tag
			value=value+". Tag";
		}
		
				
		return value+" "+jahr;
	}

	/**
	 * Entfernt fuehrende Nullen von einem String. So wird der String 00007  
	 * zu 7. So werden Tage wie 01 oder 02 wie "1" oder "2" dargestellt.
	 * 
	 * @param value
	 */
	private static String stripLeadingZeros(String value) {
		StringBuffer result=new StringBuffer("");
		int i;
		
		for(i=0;i<value.length();i++) {
			// The first loop only finds the first non-zero index; an all-zero or empty input
			// leaves i at the end and yields an empty string.
			if (value.charAt(i)!='0')
				break;
		}
		
		for(;i<value.length();i++)
			result.append(value.charAt(i));
		
		return result.toString();
	}
	
	private static String convertIntoMonth (String value) {
		String ret=null;
		
		// Any value other than "1" to "11", including "12", "0" or an empty string, falls through
		// to "Dezember".
		if (value.equals("1"))
			ret="Januar";
		else if (value.equals("2"))
			ret="Februar";
		else if (value.equals("3"))
			ret="März";
		else if (value.equals("4"))
			ret="April";
		else if (value.equals("5"))
			ret="Mai";
		else if (value.equals("6"))
			ret="Juni";
		else if (value.equals("7"))
			ret="Juli";
		else if (value.equals("8"))
			ret="August";
		else if (value.equals("9"))
			ret="September";
		else if (value.equals("10"))
			ret="Oktober";
		else if (value.equals("11"))
			ret="November";
		else
			ret="Dezember";
		
		return ret;
	}
	
	public static String convertLkzToDescr( String lkz )
	{
		String land = lkz;
		// Unknown codes, and null, are returned unchanged.
		if ( lkzToBundesland.containsKey( lkz ) )
		{
			land = (String)lkzToBundesland.get( lkz );
		}		
		return land;
	}
}
