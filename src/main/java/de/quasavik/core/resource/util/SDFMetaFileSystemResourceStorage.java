/*
 * Sets up the inherited file-system storage for SDF meta resources, giving it the meta file suffix
 * and the pattern its resource ids must match.
 */
package de.quasavik.core.resource.util;

import de.quasavik.core.resource.ResourceStorageException;

import java.io.File;

/**
 * Hilfsklasse fuer Speichern und Laden von SDFMetadata auf dem File-System.
 */
public class SDFMetaFileSystemResourceStorage extends FileSystemResourceStorage {

  public SDFMetaFileSystemResourceStorage(File directory) throws ResourceStorageException {
    super(directory);
    setFileSuffix(SDFMetaResourceConstants.SDF_META_FILE_SUFFIX);
    setResourceIdPattern(SDFMetaResourceConstants.SDF_META_RESOURCE_ID_PATTERN);
  }

}
