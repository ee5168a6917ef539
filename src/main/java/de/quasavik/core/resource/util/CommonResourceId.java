package de.quasavik.core.resource.util;

/**
 * Ressource-Id gemäß dem Datenaustauschformat DatML/SDF. 
 * Dieses Format ermöglicht einen 2-stelligen Ressource-Typ, eine 4-stellige DatML/RAW-Version
 * und eine 4-stellige Ressource-Version.
 * <p>
 * Kodierungsformat (TTDDDDVVVV):
 * <ul>
 * <li>TT (0,1): Ressource-Typ (Typnummer)
 * <li>DDDD (2-5): DatML/RAW-Version (Hauptversionsnummer und Nebenversionsnummer)
 * <li>VVVV (6-9): Ressource-Version (Versionsnummer)
 * </ul>
 * 
 */
public class CommonResourceId
{
    /**
     * Length of the TTDDDDVVVV encoding. For example, "0105010003" gives type "01", DatML/RAW
     * version "0501" and resource version "0003".
     */
    public static final int COMMON_RESOURCE_ID_LENGTH = 10;

    
    
    /**
     * Ressource-Id.
     */
    private String resourceId = null;
    
    
    
    
    /**
     * Erzeugt Objekt mit Ressource-Id.
     * 
     * @param resourceId Ressource-Id.
     */
    public CommonResourceId(String resourceId)
    {
        // The id is not checked here. A null id, or one shorter than ten characters, only fails
        // later in the substring getters. Characters beyond the tenth are ignored by the getters
        // but still count in equals and hashCode.
        this.resourceId = resourceId;
    }
    
    
    
    /**
     * Liefert die Ressource-Id
     * 
     * @return Ressource-Id
     */
    public String getResourceId()
    {
        return resourceId;
    }
    
    
    
    /**
     * Liefert den Resourcetyp
     * 
     * @return Resourcetyp
     */
    public String getTypeId()
    {
        return getTypeId(resourceId);
    }
    
    
    
    /**
     * Liefert die Version der DatML- bzw. RAW-Definition
     * 
     * @return Version der DatML- bzw. RAW-Definition
     */
    public String getDatMlRawVersion()
    {
        return getDatMlRawVersion(resourceId);
    }
    
    
    
    /**
     * Liefert die Version des Ressourcetyps.
     * 
     * @return Version des Ressourcetyps.
     */
    public String getVersion()
    {
        return getVersion(resourceId);
    }
    
    
    
    /**
     * Liefert die lesbare Darstellung der Version der DatML- bzw. RAW-Definition
     * 
     * @return lesbare Darstellung der Version der DatML- bzw. RAW-Definition
     */
    public String getPrettyDatMlRawVersion()
    {
        String datMlRawVersion = getDatMlRawVersion();
        // For example, "0501" in positions 2 to 5 becomes "5.1".
        return DatMlRawVersion.getPrettyDatMlRawVersionFromDatMlRawVerson(datMlRawVersion);
    }
    
    
    
    @Override
    public int hashCode()
    {
        // Hashes the raw id, which keeps it consistent with equals comparing the raw ids.
        return toString().hashCode();
    }
    

    
    @Override
    public boolean equals(Object obj)
    {
        boolean equal = false;
        // Requires the exact class, so an instance of a subclass is never equal to a
        // CommonResourceId.
        if ((obj != null) && CommonResourceId.class.equals(obj.getClass()))
        {
            equal = (getResourceId().equals(((CommonResourceId)obj).getResourceId()));
        }
        return equal;
    }
    
    
    
    @Override
    public String toString()
    {
        return resourceId;
    }
    
    
    
    /**
     * Liefert den Resourcetyp
     * 
     * @param resourceId Ressource-Id
     * @return Resourcetyp
     */
    public static String getTypeId(String resourceId)
    {
        // Positions 0 and 1. With "0105010003" this gives "01"; shorter ids throw
        // StringIndexOutOfBoundsException.
        return resourceId.substring(0, 2);
    }
    
    
    
    /**
     * Liefert die Version der DatML- bzw. RAW-Definition
     * 
     * @param resourceId Ressource-Id
     * @return Version der DatML- bzw. RAW-Definition
     */
    public static String getDatMlRawVersion(String resourceId)
    {
        // Positions 2 to 5. With "0105010003" this gives "0501".
        return resourceId.substring(2, 6);
    }
    
    
    
    /**
     * Liefert die Version des Ressourcetyps.
     * 
     * @param resourceId Ressource-Id
     * @return Version des Ressourcetyps
     */
    public static String getVersion(String resourceId)
    {
        // Positions 6 to 9. With "0105010003" this gives "0003"; this needs at least ten
        // characters.
        return resourceId.substring(6, 10);
    }
}
