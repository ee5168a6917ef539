package de.quasavik.core.resource.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DatML/RAW-Version. 
 */
public class DatMlRawVersion 
    implements Comparable
{
    /**
     * One or two digits, one dot, one or two digits. Because matches() must cover the whole
     * string, "5.1" and "10.12" pass, while "5", "5.1.2" and "123.1" do not.
     */
    private final static String DATML_RAW_VERSION_REGEX = "\\d{1,2}\\.\\d{1,2}";
    private final static Pattern DATML_RAW_VERSION_PATTERN = Pattern.compile(DATML_RAW_VERSION_REGEX);
    
	
	
	/**
	 * DatML/RAW-Version.
	 */
	private String datMlRawVersion = null;
	
	
    /**
     * Versionsnummer.
     */
    private int versionNumber = -1;
    
	
	
	/**
	 * Prüft, ob ein String eine gültige lesbare DatML/RAW-Version ist.
	 * 
	 * @param check String, der geprüft wird.
	 * @return true / false
	 */
	public static boolean isValidPrettyDatMlRawVersion(String check)
	{
		boolean ok = false;
		if (check != null)
		{
    	    Matcher m = DATML_RAW_VERSION_PATTERN.matcher(check);
    	    if (m.matches())
    	    {
    	        ok = true;
    	    }
		}
		return ok;
	}
	
	
	
	/**
	 * Erzeugt aus physikalischen DatML/RAW-Version (z. B. 0501) die lesbare Version (z. B. 5.1). 
	 * 
	 * @param datMlRawVersion Physikalischen DatML/RAW-Version
	 * @return lesbare Version
	 */
	public static String getPrettyDatMlRawVersionFromDatMlRawVerson(String datMlRawVersion)
	{
        // Expects four digit characters. Non-digits throw NumberFormatException, and characters
        // after the fourth are ignored. For example, "0501" gives "5.1" and "1012" gives "10.12".
        String mainVersion = datMlRawVersion.substring(0, 2);
        String subVersion = datMlRawVersion.substring(2, 4);
        StringBuffer prettyVersion = new StringBuffer(5);
        // Die Werte mit nachfolgendem Parsing wieder zurückwandeln, 
        // damit "führende Nullen" entfernt werden - also bspw. "07" --> "7"
        prettyVersion.append(Integer.parseInt(mainVersion));
        prettyVersion.append(".");
        prettyVersion.append(Integer.parseInt(subVersion));
	    return prettyVersion.toString();
	}
	
	
	
	/**
	 * Erzeugt aus lesbaren DatML/RAW-Version (z. B. 5.1) die physikalische Version (z. B. 0501). 
	 * 
	 * @param prettyDatMlRawVersion Lesbare DatML/RAW-Version
	 * @return Physikalische Version 
	 * @throws IllegalArgumentException wenn Version nicht geparsed werden kann.
	 */
	public static String getDatMlRawVersionFromPrettyDatMlRawVersion(String prettyDatMlRawVersion)
        throws IllegalArgumentException
	{
        if (!isValidPrettyDatMlRawVersion(prettyDatMlRawVersion))
        {
            throw new IllegalArgumentException("Ungültige DatML/RAW-Version: '" + 
                                               prettyDatMlRawVersion + "'.");
        }
        // The pattern check above guarantees exactly one dot, so everything after it is the minor
        // version.
        int firstDotIdx = prettyDatMlRawVersion.indexOf('.');
        String mainVersion = prettyDatMlRawVersion.substring(0, firstDotIdx);
        // Der String darf nur einen "." enthalten
        String subVersion = prettyDatMlRawVersion.substring(firstDotIdx + 1);
        
        StringBuffer result = new StringBuffer();
        // Die Ziffern sind mit führender Null darzustellen.
        if (mainVersion.length() < 2)
        {
            result.append("0");
        }
        result.append(mainVersion);
        if (subVersion.length() < 2)
        {
            result.append("0");
        }
        result.append(subVersion);
        return result.toString();
	}
	
	
	/**
	 * Erzeugt eine DatML/RAW-Version-Instanz.
	 * 
	 * @param datMlRawVersion Version in lesbarer Darstellung (z. B. 5.1).
	 * @throws IllegalArgumentException falls DatMlRaw-Version ungültig ist.
	 */
	public DatMlRawVersion(String datMlRawVersion)
	{
		if (!isValidPrettyDatMlRawVersion(datMlRawVersion))
		{
			throw new IllegalArgumentException("Ungültige DatML/RAW-Version: " + datMlRawVersion + ".");
		}
		this.datMlRawVersion = datMlRawVersion;
		String resIdFormat = 
		    DatMlRawVersion.getDatMlRawVersionFromPrettyDatMlRawVersion(this.datMlRawVersion);
		// Equals main * 100 + minor. For example, "5.1" gives 501 and "10.12" gives 1012. "5.01"
		// also gives 501, so it compares equal to "5.1" even though toString differs.
		versionNumber = Integer.parseInt(resIdFormat);
	}
	
	
	
	/**
     * Prüft zwei DatMlRawVersionen auf Gleichheit, wenn die Versionsnummern gleich sind.
     * 
     * @param obj Zu prüfendes Objekt.
     * @return true / false
     */
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if ((obj != null) && DatMlRawVersion.class.equals(obj.getClass()))
        {
            DatMlRawVersion other = ((DatMlRawVersion)obj);
            // Equality uses only the number, not the readable text, matching hashCode and
            // compareTo.
            equal = (this.versionNumber == other.versionNumber);
        }
        return equal;
    }
	

    
    /**
     * Lesbare Repräsentation der DatML/RAW-Version, z. B. 5.1.
     * 
     * @return lesbare Version, z. B. 5.1
     */
    public String getDatMlRawVersion()
    {
        return datMlRawVersion;
    }
    

    
    /**
     * Versionsnummer als Zahl der physikalischen Darstellung, 
     * z. B. 501 für Version 5.1 (physikalisch 0501).
     * 
     * @return Versionsnummer.
     */
    public int getVersionNumber()
    {
        return versionNumber;
    }



	/**
	 * Lesbare Darstellung der Version.
	 * 
	 * @return lesbare Darstellung der Version
	 */
	public String toString()
	{
		return datMlRawVersion;
	}
	
	
	
	/**
	 * Vergleicht diese Version mit einer gegebenen.
	 * 
	 * @param o für die zu vergleichende DatML/RAW-Version 
	 * @return 0, -1, 1 gemäß Verhältnis dieses Objekts zum Methodenparameter.
	 */
	public int compareTo(Object o)
	{
	    // Throws ClassCastException for other types and NullPointerException for null.
	    DatMlRawVersion other = (DatMlRawVersion)o;
        int otherVersionNumber = other.versionNumber;
        int result;
        if (this.versionNumber == otherVersionNumber)
        {
            result = 0;
        }
        else if (this.versionNumber > otherVersionNumber)
        {
            result = 1;
        }
        else
        {
            result = -1;
        }
        return result;
	}


    /**
     * Liefert die Versionsnummer als hashCode.
     * 
     * @return hashCode
     */
    public int hashCode()
    {
        // Equal numbers give equal hashes, as equals requires.
        return versionNumber;
    }
}
