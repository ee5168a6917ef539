/*
 * Names shared by MappingGenerator, MappingParser and MappingsParser for the mapping XML format:
 * charset, tag names, attribute names and date and time patterns. Writer and readers look up the
 * same constants, so changing a value here changes both what is written and what is accepted.
 */
package de.quasavik.core.map;

/**
 * XML-Konstanten für ein Mapping
 * 
 */
public class MappingXmlConstants {

    // Kodierung
    public static final String ENCODING = new String("ISO-8859-15");

    // Tags
    public static final String TAG_MAPPING = new String("mapping");
    /**
     * The shown code compares tags and attribute values with equals, so these separate String
     * instances match like plain literals.
     */
    public static final String TAG_META_MAPPING = new String("metaMapping");
    public static final String TAG_FIELD_SET_BINDING = new String("fieldSetBinding");
    public static final String TAG_DOCUMENT_BINDING = new String("documentBinding");
    public static final String TAG_MESSAGE_BINDING = new String("messageBinding");
    public static final String TAG_FIELD_BINDING = new String("fieldBinding");
    public static final String TAG_SELECTOR_BINDING = new String("selectorBinding");
    public static final String TAG_FIELD_GROUP_BINDING = new String("fieldGroupBinding");

    // Attribute
    public static final String ATTR_VERSION = new String("version");
    public static final String ATTR_RESOURCE_ID = new String("resourceId");
    public static final String ATTR_NAME = new String("name");
    public static final String ATTR_HELP_FEATURE_CONFIG = new String("helpFeatureConfig");
    public static final String ATTR_CUSTOM_NAME = new String("customName");
    public static final String ATTR_CREATION_DATE = new String("creationDate");
    public static final String ATTR_CREATION_TIME = new String("creationTime");
    public static final String ATTR_FIELD = new String("field");
    public static final String ATTR_FIELD_GROUP = new String("fieldGroup");
    public static final String ATTR_FIELD_SET = new String("fieldSet");
    public static final String ATTR_POSITION = new String("position");
    public static final String ATTR_QUANTITY = new String("quantity");
    public static final String ATTR_DEFAULT_VALUE = new String("defaultValue");

    // Formatierung
    public static final String DATE_FORMAT = "dd.MM.yyyy";
    /**
     * MappingParser joins DATE_FORMAT and TIME_FORMAT without a separator into one pattern,
     * dd.MM.yyyyHH:mm:ss, for the concatenated attribute values.
     */
    public static final String TIME_FORMAT = "HH:mm:ss";

}
