/*
 * Holds the file suffix and resource id pattern that SDFMetaFileSystemResourceStorage hands to its
 * storage.
 */
package de.quasavik.core.resource.util;

import java.util.regex.Pattern;

/**
 * Konstanten fuer SDF-Meta-Ressourcen.
 */
public class SDFMetaResourceConstants {

  protected final static String SDF_META_FILE_SUFFIX = ".xml";
  /**
   * The literal "01" followed by eight digits.
   */
  protected final static String SDF_META_RESOURCE_ID_REGEX = "01\\d{4}\\d{4}";
  protected final static Pattern SDF_META_RESOURCE_ID_PATTERN = Pattern.compile(SDF_META_RESOURCE_ID_REGEX);

  private SDFMetaResourceConstants() { }
  
}
