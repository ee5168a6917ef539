/*
 * Holds the file suffix and resource id pattern that SDFFileSystemResourceStorage uses.
 */
package de.quasavik.core.resource.util;

import java.util.regex.Pattern;

/**
 * Konstanten fuer SDF-Ressourcen.
 */
public class SDFResourceConstants {

  protected final static String SDF_FILE_SUFFIX = ".xml";
  protected final static int SDF_RESOURCE_ID_LENGTH = 21;
  /**
   * Describes 21 digits, matching SDF_RESOURCE_ID_LENGTH: thirteen digits, the literal 9900, then
   * four digits.
   */
  protected final static String SDF_RESOURCE_ID_REGEX = "[0-9]{13}9900[0-9]{4}";
  protected final static Pattern SDF_RESOURCE_ID_PATTERN = Pattern.compile(SDF_RESOURCE_ID_REGEX);
  protected static Pattern SDF_RESOURCE_TYPE_PATTERN = Pattern.compile("9900");

  private SDFResourceConstants() { }
  
}
